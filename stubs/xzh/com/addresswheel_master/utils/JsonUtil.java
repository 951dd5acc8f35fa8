// Stand-in for the address-picker library's JSON helper, on Gson.
package xzh.com.addresswheel_master.utils;

import com.google.gson.Gson;

public class JsonUtil {

    /**
     * @return the parsed object, or null for empty or bad JSON
     */
    public static <T> T parseJson(String json, Class<T> clazz) {
        try {
            return new Gson().fromJson(json, clazz);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
