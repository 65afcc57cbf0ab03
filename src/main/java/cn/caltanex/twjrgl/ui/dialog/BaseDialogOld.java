/*
 * Provides an abstract dialog base that applies the no-title theme and builds itself when first
 * created. onCreate sets the subclass layout from initLayout, applies DialogUtils.setWindowPublic
 * to the window, and only then runs initEvent, so listeners can find the views. Setters return the
 * dialog so calls chain. Each callback setter stores a listener in a public field that subclasses
 * invoke from their event code.
 */
package cn.caltanex.twjrgl.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import cn.caltanex.twjrgl.R;

/**
 * 默认，dialog基类
 */
public abstract class BaseDialogOld extends Dialog {
    public Context context;
    /**
     * Always refers to this same instance, so showDialog and hideDialog act on the dialog itself.
     */
    public BaseDialogOld dialog=this;
    public BaseDialogOld(Context context) {
        super(context, R.style.NoTitleDialogTheme);
        this.context=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(initLayout());
        setWindowPublic();
        initEvent();
    }

    public BaseDialogOld setWindowPublic() {
       DialogUtils.setWindowPublic(this);
       return this;
    }

    /**
     * Takes a boxed Boolean. A plain boolean argument therefore resolves to Dialog's own void
     * method and cannot be chained, and a null argument throws on unboxing.
     */
    public BaseDialogOld setCanceledOnTouchOutside(Boolean bool){
        super.setCanceledOnTouchOutside(bool);
        return this;
    }
    public BaseDialogOld setCancelable(Boolean bool){
        super.setCancelable(bool);
        return this;
    }
    public BaseDialogOld showDialog(){
        // The guard makes repeated calls harmless: show runs only while the dialog is not showing.
        if(!isShowing()){
            dialog.show();
        }
        return this;
    }

    public BaseDialogOld hideDialog(){
        if(isShowing()){
            // hide only makes the window invisible without dismissing the dialog, so a later
            // showDialog can bring it back.
            dialog.hide();
        }
        return this;
    }
    //init layout view
    public abstract int initLayout();
    //init some event like :click
    public abstract void initEvent();

    public CallBack callBack;
    public ClickSingleCallBack clickSingleCallBack;
    public ClickCallBack clickCallBack;
    public PhotoCallBack photoCallBack;

    public BaseDialogOld setCallBack(CallBack callBack){
        this.callBack=callBack;
        return this;
    }
    public BaseDialogOld setClickSingleCallBack(ClickSingleCallBack clickSingleCallBack){
        this.clickSingleCallBack=clickSingleCallBack;
        return this;
    }

    public BaseDialogOld setClickCallBack(ClickCallBack clickCallBack){
        this.clickCallBack=clickCallBack;
        return this;
    }
    public interface CallBack{
        void ok();
        void cancel();
    }
    public interface ClickSingleCallBack{
        void click(String str);
        void click(String str, Bitmap bitmap);
    }

    public interface ClickCallBack{
        /**
         * Varargs lets each dialog pass however many strings it collects; a call with none passes
         * an empty array.
         */
        void click(String...strings);
    }
    public BaseDialogOld setPhotoCallBack(PhotoCallBack photoCallBack){
        this.photoCallBack=photoCallBack;
        return this;
    }
    public interface PhotoCallBack{
        void takePhoto();
        void selectPhoto();
    }
}
