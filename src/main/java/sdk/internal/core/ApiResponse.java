/*
 * Server reply; isSuccess holds only when code is exactly the string 0.
 */
package sdk.internal.core;

import java.util.Map;

public class ApiResponse {
    public String code;
    public String message;
    public Map data;

    public boolean isSuccess() {
        return "0".equals(code);
    }
}
