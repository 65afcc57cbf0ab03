/*
 * Reuses the Double parsing and narrows the result to a long, passing null through.
 */
package cn.caltanex.twjrgl.http.json;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class LongTypeAdapter extends DoubleTypeAdapter {

    @Override
    public Number read(final JsonReader reader) throws IOException {
        final Number number = super.read(reader);
        if (number != null) {
            // The value passes through a double first, so whole numbers above 2^53 may not come
            // back exactly.
            return number.longValue();
        } else {
            return null;
        }
    }
}
