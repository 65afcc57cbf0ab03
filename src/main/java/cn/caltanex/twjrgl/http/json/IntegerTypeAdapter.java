/*
 * Reuses the Double parsing and narrows the result to an int, passing null through.
 */
package cn.caltanex.twjrgl.http.json;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class IntegerTypeAdapter extends DoubleTypeAdapter {

    @Override
    public Number read(final JsonReader reader) throws IOException {
        final Number number = super.read(reader);
        if (number != null) {
            // intValue truncates toward zero, so 3.9 gives 3 and -3.9 gives -3.
            return number.intValue();
        } else {
            return null;
        }
    }
}
