/*
 * Contract for types exposing a PublishSubject of their values.
 */
package sg.vallavio.laylio;

import rx.subjects.PublishSubject;

public interface HasPublishSubject<T> {
    PublishSubject<T> getPublishSubject();
}
