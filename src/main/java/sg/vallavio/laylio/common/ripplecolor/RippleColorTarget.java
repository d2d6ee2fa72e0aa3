/*
 * Receives one packed colour int for each resolved ripple colour.
 */
package sg.vallavio.laylio.common.ripplecolor;

public interface RippleColorTarget {
    void setRippleColor(int rgb);
}
