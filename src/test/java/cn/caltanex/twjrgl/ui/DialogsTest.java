/*
 * Tests that each dialog hands the user's choice to its listener. VideoConferenceActivity is used
 * only as a host. SelectDialog returns checked rows as a position-to-item map and stays open with
 * none checked. MessageDialog hides a null cancel button. NotifiactionTipDialog reports which
 * button was tapped, or just closes without a callback. The older personal page fills its name and
 * address rows from InputDialog and AddressDialog.
 */
package cn.caltanex.twjrgl.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.caltanex.twjrgl.AppTestBase;
import cn.caltanex.twjrgl.R;
import cn.caltanex.twjrgl.app.AppActivity;
import cn.caltanex.twjrgl.app.AppApplication;
import cn.caltanex.twjrgl.http.response.LoginBean;
import cn.caltanex.twjrgl.ui.activity.VideoConferenceActivity;
import cn.caltanex.twjrgl.ui.dialog.BaseDialogOld;
import cn.caltanex.twjrgl.ui.dialog.MessageDialog;
import cn.caltanex.twjrgl.ui.dialog.NotifiactionTipDialog;
import cn.caltanex.twjrgl.ui.dialog.SelectDialog;
import cn.caltanex.twjrgl.ui.fragment.MeFragmentNew;

import com.hjq.base.BaseDialog;
import com.hjq.widget.layout.SettingBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

/** Issue 5: each dialog hands the user's choice to its listener. */
public class DialogsTest extends AppTestBase {

    @Test
    public void selectDialogReturnsCheckedRows() {
        AppActivity host = start(VideoConferenceActivity.class);
        List<Object> got = new ArrayList<>();
        // The listener records both outcomes into one list, so order and count of calls can be
        // checked together.
        SelectDialog.OnListener<String> listener = new SelectDialog.OnListener<String>() {
            @Override
            public void onSelected(BaseDialog dialog, HashMap<Integer, String> data) {
                got.add(data);
            }

            @Override
            public void onCancel(BaseDialog dialog) {
                got.add("cancel");
            }
        };
        BaseDialog dialog = new SelectDialog.Builder(host).setList(Arrays.asList("甲", "乙", "丙"))
                .setListener(listener).show();
        ListView list = dialog.findViewById(R.id.lv_select_list);
        dialog.findViewById(R.id.btn_select_confirm).performClick();
        // Confirming with nothing checked neither calls the listener nor closes the dialog.
        assertTrue("nothing picked: stays open", dialog.isShowing() && got.isEmpty());
        list.setItemChecked(0, true);
        list.setItemChecked(2, true);
        // With rows 0 and 2 checked, one onSelected call delivers {0=甲, 2=丙} and the dialog
        // closes.
        dialog.findViewById(R.id.btn_select_confirm).performClick();
        HashMap<Integer, String> both = new HashMap<>();
        both.put(0, "甲");
        both.put(2, "丙");
        assertEquals(Arrays.asList(both), got);
        assertFalse(dialog.isShowing());

        new SelectDialog.Builder(host).setList(Arrays.asList("甲")).setListener(listener).show()
                .findViewById(R.id.btn_select_cancel).performClick();
        assertEquals("cancel", got.get(1));
    }

    @Test
    public void messageDialogHidesNullCancel() {
        AppActivity host = start(VideoConferenceActivity.class);
        List<String> got = new ArrayList<>();
        MessageDialog.OnListener listener = new MessageDialog.OnListener() {
            @Override
            public void onConfirm(BaseDialog dialog) {
                got.add("confirm");
            }

            @Override
            public void onCancel(BaseDialog dialog) {
                got.add("cancel");
            }
        };
        BaseDialog dialog = new MessageDialog.Builder(host).setTitle("提示").setMessage("权限不足").setConfirm("确定")
                .setCancel(null).setListener(listener).show();
        assertEquals("权限不足", ((TextView) dialog.findViewById(R.id.tv_message_message)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_message_cancel).getVisibility());
        dialog.findViewById(R.id.btn_message_confirm).performClick();
        assertFalse(dialog.isShowing());

        // A dialog with a cancel text shows that button, and tapping it both reports cancel and
        // closes the dialog.
        dialog = new MessageDialog.Builder(host).setMessage("退出？").setCancel("取消").setListener(listener).show();
        View cancel = dialog.findViewById(R.id.btn_message_cancel);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        assertEquals(Arrays.asList("confirm", "cancel"), got);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void notificationTipReportsItsButton() {
        AppActivity host = start(VideoConferenceActivity.class);
        List<String> got = new ArrayList<>();
        NotifiactionTipDialog tip = new NotifiactionTipDialog(host);
        // The String form of click receives "setting" or "cancel" for the two buttons; the Bitmap
        // form is not used by this dialog here.
        tip.setClickSingleCallBack(new BaseDialogOld.ClickSingleCallBack() {
            @Override
            public void click(String str) {
                got.add(str);
            }

            @Override
            public void click(String str, Bitmap bitmap) {
            }
        }).showDialog();
        tip.findViewById(R.id.btn_notification_tip_setting).performClick();
        tip.findViewById(R.id.btn_notification_tip_cancel).performClick();
        assertEquals(Arrays.asList("setting", "cancel"), got);

        NotifiactionTipDialog plain = new NotifiactionTipDialog(host);
        // With cancelable false, back does not close the dialog; a button still closes it even
        // without a callback set.
        plain.setCancelable(Boolean.FALSE).setCanceledOnTouchOutside(Boolean.FALSE).showDialog();
        plain.onBackPressed();
        assertTrue("not cancelable: back keeps it", plain.isShowing());
        plain.findViewById(R.id.btn_notification_tip_setting).performClick();
        assertFalse("without a callback it just closes", plain.isShowing());
    }

    /** The older personal page's rows: name through InputDialog, address through AddressDialog. */
    @Test
    public void inputAndAddressDialogsFillTheRows() throws Exception {
        LoginBean bean = new LoginBean();
        bean.setName("张伟");
        // The stored login's name is what the name dialog opens prefilled with.
        AppApplication.getInstance().setLogin(bean);
        AppActivity host = start(VideoConferenceActivity.class);
        MeFragmentNew me = MeFragmentNew.newInstance();
        // commitNow makes the fragment's rows exist before they are looked up.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, me).commitNow();
        SettingBar name = me.findViewById(R.id.sb_person_data_name);
        SettingBar address = me.findViewById(R.id.sb_person_data_address);

        address.performClick();
        Dialog dialog = showing(R.id.sp_address_area);
        Spinner city = dialog.findViewById(R.id.sp_address_city);
        Spinner area = dialog.findViewById(R.id.sp_address_area);
        assertEquals("朝阳市", city.getSelectedItem());
        // The dialog opens on 朝阳市, with 龙城区 second in its area list.
        assertEquals("龙城区", area.getAdapter().getItem(1));
        city.setSelection(1);
        // Choosing city 1 refills the area spinner through posted work, so the looper is idled
        // before reading it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("皇姑区", area.getAdapter().getItem(3));
        area.setSelection(3);
        dialog.findViewById(R.id.btn_address_confirm).performClick();
        // Confirming joins province, city and area, here 辽宁省 + 沈阳市 + 皇姑区, into the row's right
        // text.
        assertEquals("辽宁省沈阳市皇姑区", address.getRightText().toString());

        name.performClick();
        dialog = showing(R.id.et_input_message);
        EditText input = dialog.findViewById(R.id.et_input_message);
        // The input starts with the stored name, and confirming puts the typed text on the name
        // row.
        assertEquals("张伟", input.getText().toString());
        input.setText("李娜");
        dialog.findViewById(R.id.btn_input_confirm).performClick();
        assertEquals("李娜", name.getRightText().toString());

        address.performClick();
        Dialog again = showing(R.id.sp_address_area);
        assertEquals("reopens on the chosen city", "沈阳市", ((Spinner) again.findViewById(R.id.sp_address_city)).getSelectedItem());
        assertEquals("和平区", ((Spinner) again.findViewById(R.id.sp_address_area)).getSelectedItem());
    }
}
