/*
 * Two user states that Jackson writes as their integers: 0 for INACTIVE, 1 for ACTIVE.
 */
package at.calnoren.ekey.data.enums;

import org.codehaus.jackson.annotate.JsonValue;

public enum UserStateEnum {

    INACTIVE(0), ACTIVE(1);

    private int status;

    UserStateEnum(int status) {
        this.status = status;
    }

    @JsonValue
    public int getState() {
        return status;
    }
}
