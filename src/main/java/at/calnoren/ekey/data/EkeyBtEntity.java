/*
 * Base for entities sent as JSON: getJsonString serialises the object with a new Jackson
 * ObjectMapper and turns any failure into an unchecked RuntimeException.
 */
package at.calnoren.ekey.data;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.ObjectMapper;

public class EkeyBtEntity {

    @JsonIgnore
    public String getJsonString() {
        String result;
        try {
            result = new ObjectMapper().writeValueAsString(this);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return result;
    }
}
