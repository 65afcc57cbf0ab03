/*
 * Gson deserializer that turns a JSON array into an ArrayList and hands each element to the
 * context, so adapters registered for the element type apply. Any other JSON value gives null.
 */
package cn.caltanex.twjrgl.http.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ListTypeAdapter implements JsonDeserializer<List> {

    @Override
    public List deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
        if (json.isJsonArray()) {
            final JsonArray array = json.getAsJsonArray();
            // The target type must carry its element type, such as List<OrgBean>; a raw List is
            // not a ParameterizedType and the cast throws ClassCastException.
            final Type type = ((ParameterizedType) typeOfT).getActualTypeArguments()[0];
            final List list = new ArrayList<>();
            for (int i = 0; i < array.size(); i++) {
                // Elements are added in array order, and a JSON null element becomes a null entry.
                list.add(context.deserialize(array.get(i), type));
            }
            return list;
        } else {
            // A single object or string where an array was expected gives null rather than a
            // one-item list.
            return null;
        }
    }
}
