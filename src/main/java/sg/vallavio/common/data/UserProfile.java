/*
 * Serializable user profile whose only required part is a non-empty id; name, gender and birth
 * date may be null. equals and hashCode compare all five fields, and Gender maps each value to a
 * fixed numeric code.
 */
package sg.vallavio.common.data;

import java.io.Serializable;

import org.joda.time.LocalDate;

public class UserProfile implements Serializable {

    private static final long serialVersionUID = -8415748790919661439L;

    private String id;
    private String firstName;
    private String lastName;
    private Gender gender;
    private LocalDate dob;
    /**
     * Leaves every other field null.
     */
    public UserProfile(String id) {
        this(id, null, null, null, null);
    }

    public UserProfile(String id, String firstName, String lastName, Gender gender, LocalDate dob) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.gender = gender;
        this.dob = dob;
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public Gender getGender() {
        return gender;
    }

    public LocalDate getDob() {
        return dob;
    }

    /**
     * This is not an interface override; UserProfileJsonMarshaller calls it to reject parsed
     * profiles without an id.
     */
    public boolean isValid() {
        return id != null && !id.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserProfile that = (UserProfile) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (firstName != null ? !firstName.equals(that.firstName) : that.firstName != null)
            return false;
        if (lastName != null ? !lastName.equals(that.lastName) : that.lastName != null)
            return false;
        if (gender != that.gender) return false;
        // The double negation reduces to a null-safe equals on dob.
        return !(dob != null ? !dob.equals(that.dob) : that.dob != null);

    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (firstName != null ? firstName.hashCode() : 0);
        result = 31 * result + (lastName != null ? lastName.hashCode() : 0);
        result = 31 * result + (gender != null ? gender.hashCode() : 0);
        result = 31 * result + (dob != null ? dob.hashCode() : 0);
        return result;
    }

    public enum Gender{

        /**
         * The codes do not follow declaration order: MALE has ordinal 0 but code 1, and UNKNOWN
         * has code 0, so the numeric value comes from getGenderCode, not ordinal().
         */
        MALE(1), FEMALE(2), UNKNOWN(0);

        private int genderCode;

        Gender(int genderCode) {
            this.genderCode = genderCode;
        }

        public int getGenderCode() {
            return genderCode;
        }
    }
}
