/*
 * Reuses the Double parsing and narrows the result to a float, passing null through.
 */
package cn.caltanex.twjrgl.http.json;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class FloatTypeAdapter extends DoubleTypeAdapter {

    @Override
    public Number read(final JsonReader reader) throws IOException {
        final Number number = super.read(reader);
        if (number != null) {
            // Narrowing may lose precision; 0.1 as a double becomes the nearest float.
            return number.floatValue();
        } else {
            return null;
        }
    }
}
