/*
 * Gson adapter that reads any JSON number, numeric string or null as a Double, turning unreadable
 * input into 0. The Float, Integer and Long adapters call this read and narrow its result.
 */
package cn.caltanex.twjrgl.http.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class DoubleTypeAdapter extends TypeAdapter<Number> {

    @Override
    public Number read(final JsonReader reader) throws IOException {
        switch (reader.peek()) {
            case NUMBER:
                return reader.nextDouble();
            case STRING:
                try {
                    return Double.parseDouble(reader.nextString());
                } catch (final NumberFormatException ignored) {
                    // A string such as "12.5" gives 12.5, but "abc" or an empty string gives 0
                    // instead of failing the whole parse.
                    return 0;
                }
            case NULL:
                reader.nextNull();
                return null;
            // Unlike a JSON null, an array or object value is skipped and read as 0, not null.
            default:
                reader.skipValue();
                return 0;
        }
    }

    @Override
    public void write(final JsonWriter writer, final Number value) throws IOException {
        writer.value(value);
    }
}
