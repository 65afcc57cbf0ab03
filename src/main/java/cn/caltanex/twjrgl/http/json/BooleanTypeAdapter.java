/*
 * Gson adapter that reads a Boolean from a JSON boolean, string or number, and writes it back as a
 * JSON boolean or null.
 */
package cn.caltanex.twjrgl.http.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class BooleanTypeAdapter extends TypeAdapter<Boolean> {

    @Override
    public Boolean read(final JsonReader reader) throws IOException {
        switch (reader.peek()) {
            case BOOLEAN:
                return reader.nextBoolean();
            case STRING:
                // Boolean.parseBoolean ignores case and accepts only "true", so "TRUE" gives true
                // while "yes" or "1" gives false.
                return Boolean.parseBoolean(reader.nextString());
            case NUMBER:
                // Only the number 1 counts as true, so 0 and 2 both give false.
                return reader.nextInt() == 1;
            case NULL:
                reader.nextNull();
                return null;
            // Arrays and objects are skipped whole and read as null, which leaves the reader after
            // the value.
            default:
                reader.skipValue();
                return null;
        }
    }

    @Override
    public void write(final JsonWriter writer, final Boolean value) throws IOException {
        writer.value(value);
    }
}
