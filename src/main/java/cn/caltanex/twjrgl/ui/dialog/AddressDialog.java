/*
 * Builds a province, city and district picker dialog from a JSON array read out of the app's
 * assets when the builder is created. The three spinners are chained: choosing a province refills
 * the city spinner and selects its first city, and choosing a city refills the district spinner.
 * mProvinceIndex and mCityIndex record what is currently shown, so a selection event for the index
 * already shown returns without rebuilding adapters. Confirm and cancel both dismiss the dialog
 * first and then report to the optional listener, with confirm passing the three spinners'
 * selected texts.
 */
package cn.caltanex.twjrgl.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import cn.caltanex.twjrgl.R;

import com.hjq.base.BaseDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 *    desc   : 省市区选择对话框，地区数据来自 assets/province.json
 */
public final class AddressDialog {

    public static final class Builder extends BaseDialog.Builder<Builder> {

        /** [{"name":省,"city":[{"name":市,"area":[区...]}]}] */
        private final JSONArray mProvinces;
        private final Spinner mProvinceView;
        private final Spinner mCityView;
        private final Spinner mAreaView;
        /**
         * -1 means no province is shown yet, so the first showProvince(0) in the constructor
         * passes the equality guard.
         */
        private int mProvinceIndex = -1;
        /**
         * -1 means no city is shown yet; showProvince sets it back to -1 before it shows a new
         * province's cities.
         */
        private int mCityIndex = -1;
        private OnListener mListener;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.address_dialog);
            // The asset is read before any spinner is filled; a missing file or malformed JSON
            // becomes an IllegalStateException, so the constructor fails instead of showing an
            // empty picker.
            mProvinces = readProvinces(context);
            mProvinceView = findViewById(R.id.sp_address_province);
            mCityView = findViewById(R.id.sp_address_city);
            mAreaView = findViewById(R.id.sp_address_area);

            // The province adapter must be in place before showProvince(0), because that call
            // selects position 0 on this spinner and reads the cities of province 0.
            mProvinceView.setAdapter(adapter(names(mProvinces)));
            showProvince(0);
            // The listeners are attached after the first fill; later events for the index already
            // shown stop at the guards in showProvince and showCity.
            mProvinceView.setOnItemSelectedListener(new SelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    showProvince(position);
                }
            });
            mCityView.setOnItemSelectedListener(new SelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    showCity(position);
                }
            });

            // The texts are read from the spinners at click time, after dismiss, so a spinner with
            // no items reports an empty string rather than null.
            setOnClickListener(R.id.btn_address_confirm, (dialog, view) -> {
                dialog.dismiss();
                if (mListener != null) {
                    mListener.onSelected(dialog, selected(mProvinceView), selected(mCityView), selected(mAreaView));
                }
            });
            setOnClickListener(R.id.btn_address_cancel, (dialog, view) -> {
                dialog.dismiss();
                if (mListener != null) {
                    mListener.onCancel(dialog);
                }
            });
        }

        /** 默认选中的省份 */
        public Builder setProvince(String province) {
            // The full name list is rebuilt on each call and indexOf takes the first match; an
            // unknown name leaves the current selection unchanged. A match also resets the city to
            // the first one of that province.
            int index = names(mProvinces).indexOf(province);
            if (index != -1) {
                showProvince(index);
            }
            return this;
        }

        /** 默认选中的城市（在当前省份中找） */
        public Builder setCity(String city) {
            // Only the cities of the province currently shown are searched, so when both are set,
            // setProvince must be called before setCity, or the name is matched against the wrong
            // province.
            int index = names(cities()).indexOf(city);
            if (index != -1) {
                showCity(index);
            }
            return this;
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        /** 选中省份，换上它的城市，再选中第一个城市 */
        private void showProvince(int index) {
            // Stops repeated events for the same position from rebuilding the city adapter and
            // dropping the city the user chose.
            if (index == mProvinceIndex) {
                return;
            }
            mProvinceIndex = index;
            mProvinceView.setSelection(index);
            // Without this reset, moving from province 2 with city 0 shown to province 5 would
            // leave mCityIndex at 0, showCity(0) would return early, and the districts of province
            // 2's first city would stay on screen.
            mCityIndex = -1;
            mCityView.setAdapter(adapter(names(cities())));
            showCity(0);
        }

        /** 选中城市，换上它的区县 */
        private void showCity(int index) {
            if (index == mCityIndex) {
                return;
            }
            mCityIndex = index;
            mCityView.setSelection(index);
            List<String> areas = new ArrayList<>();
            // optJSONObject returns null for an index out of range or for an entry that is not an
            // object, and the district list is then left empty instead of throwing.
            JSONObject city = cities().optJSONObject(index);
            JSONArray array = city == null ? null : city.optJSONArray("area");
            // The null check sits in the loop condition, so a city without an "area" array gives
            // zero iterations.
            for (int i = 0; array != null && i < array.length(); i++) {
                areas.add(array.optString(i));
            }
            mAreaView.setAdapter(adapter(areas));
        }

        private JSONArray cities() {
            // An index of -1 or past the end makes optJSONObject return null, so callers get an
            // empty array and never null.
            JSONObject province = mProvinces.optJSONObject(mProvinceIndex);
            JSONArray cities = province == null ? null : province.optJSONArray("city");
            return cities == null ? new JSONArray() : cities;
        }

        private ArrayAdapter<String> adapter(List<String> data) {
            // The platform's simple spinner layouts are used for the closed item and for the
            // dropdown rows.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, data);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            return adapter;
        }

        private static List<String> names(JSONArray array) {
            List<String> names = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // Each entry must be a JSON object, because the result of optJSONObject is used
                // without a check; an entry with no "name" adds an empty string from optString.
                names.add(array.optJSONObject(i).optString("name"));
            }
            return names;
        }

        private static String selected(Spinner spinner) {
            Object item = spinner.getSelectedItem();
            // A spinner with no adapter items returns a null selected item, which is turned into
            // an empty string here.
            return item == null ? "" : item.toString();
        }

        private static JSONArray readProvinces(Context context) {
            // try-with-resources closes the asset stream on success and on failure alike.
            try (InputStream in = context.getAssets().open("province.json")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int length;
                // Copies 4096-byte chunks until read returns -1 at the end of the stream, so a
                // file of any size is read whole before parsing.
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
                // The bytes are decoded as UTF-8 and the whole file must be one JSON array, or a
                // JSONException is thrown.
                return new JSONArray(out.toString("UTF-8"));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("province.json", e);
            }
        }
    }

    /**
     * onCancel has an empty default, so a listener only has to implement onSelected.
     */
    public interface OnListener {

        /** 选中了省、市、区 */
        void onSelected(BaseDialog dialog, String province, String city, String district);

        /** 点击了取消 */
        default void onCancel(BaseDialog dialog) {}
    }

    /**
     * Supplies an empty onNothingSelected so the anonymous listeners above only override
     * onItemSelected.
     */
    private abstract static class SelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    }
}
