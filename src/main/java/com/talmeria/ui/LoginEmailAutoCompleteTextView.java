/*
 * An email field that suggests domain endings, shows a tappable clear button and checks the
 * address when focus leaves. Suggestions come from the email string array. performFiltering gives
 * the filter only the part from '@' onward, or '@' alone for a plain name. The adapter puts the
 * typed name in front of each entry, and replaceText rebuilds the full address when an entry is
 * chosen. The clear button is the right compound drawable, shown only while the field has focus
 * and text; onTouch treats an ACTION_UP in its area as a clear click. The view registers itself as
 * its own focus and touch listener, so the public setters only store outside listeners that it
 * passes events on to.
 */
package com.talmeria.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.telvivio.R;

public class LoginEmailAutoCompleteTextView extends AutoCompleteTextView implements View.OnFocusChangeListener, View.OnTouchListener {
    private static final String TAG = LoginEmailAutoCompleteTextView.class.getName();

    /**
     * Used when neither the clearButtonDrawable attribute nor an existing right drawable supplies
     * one.
     */
    private static final int DEFAULT_CLEAR_BUTTON = R.drawable.search_delete;

    private boolean mClearButtonEnabled = true;

    private int mClearButtonResId = DEFAULT_CLEAR_BUTTON;

    /**
     * Kept so setClearVisible can put it into and take it out of the right slot; its width also
     * sets the width of the touch area.
     */
    private Drawable mTappableDrawable;

    private OnClearClicked mOnClearClickListener;

    private OnFocusChangeListener mOnFocusChangeListener;

    private OnTouchListener mOnTouchListener;

    private DefaultTextChangedListener mDefaultTextChangeListener;

    public LoginEmailAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public LoginEmailAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public LoginEmailAutoCompleteTextView(Context context) {
        super(context);
        init(context, null, 0);
    }

    /**
     * Stores the listener for forwarding instead of replacing the handler that init registered on
     * the super class.
     */
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        mOnTouchListener = onTouchListener;
    }

    public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        mOnFocusChangeListener = onFocusChangeListener;
    }

    public void setOnClearClickListener(OnClearClicked clearClickListener) {
        mOnClearClickListener = clearClickListener;
    }

    /**
     * Change the visibility of the "Clear" button.
     *
     * @param visible True if the button should be visible.
     */
    public void setClearVisible(boolean visible) {
        // While disabled, nothing changes and a button already shown stays visible.
        if (mClearButtonEnabled) {
            Drawable button = visible ? mTappableDrawable : null;
            Drawable[] drawables = getCompoundDrawables();

            if (drawables != null) {
                // Index 2 is the right slot; the left, top and bottom drawables are kept.
                setCompoundDrawables(drawables[0], drawables[1], button, drawables[3]);
            } else {
                Log.w(TAG, "No clear button is available.");
            }
        }
    }

    public boolean isButtonVisible() {
        Drawable[] drawables = getCompoundDrawables();

        return (drawables != null && drawables[2] != null);
    }

    /**
     * Check if the Clear button is enabled
     */
    public boolean isClearButtonEnabled() {
        return mClearButtonEnabled;
    }

    /**
     * Enable / disable the Clear button
     */
    public void setClearButtonEnabled(boolean enabled) {
        // Hides the button first, because setClearVisible does nothing once the flag is false.
        if (!enabled) setClearVisible(false);
        mClearButtonEnabled = enabled;
        initClearButton();
    }

    /**
     * Set the resource id for the Clear button
     *
     * @param resId The resource id.
     */
    public void setClearButtonResId(int resId) {
        mClearButtonResId = resId;
        initClearButton();
    }

    private void initClearButton() {
        if (mClearButtonEnabled) {
            Drawable[] drawables = getCompoundDrawables();

            // A drawable already in the right slot takes priority over the resource id, so
            // setClearButtonResId has no effect while the button is showing.
            this.mTappableDrawable = drawables != null && drawables[2] != null ? drawables[2] : getContext().getResources().getDrawable(mClearButtonResId);
            if (this.mTappableDrawable != null) {
                // Bounds must be set because setCompoundDrawables, unlike the WithIntrinsicBounds
                // variant, draws the drawable with the bounds it already has.
                this.mTappableDrawable.setBounds(0, 0, mTappableDrawable.getIntrinsicWidth(), mTappableDrawable.getIntrinsicHeight());

                // Each run replaces any listener given through setOnClearClickListener, including
                // runs triggered by setClearButtonEnabled and setClearButtonResId.
                setOnClearClickListener(new DefaultClearButtonClickListener(this));
            }
        }
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // With no attributes, the field initialisers stay in effect: the button is enabled and
        // uses the default drawable.
        if (attrs != null) {
            TypedArray attrArray = context.obtainStyledAttributes(attrs, R.styleable.EmailAutoCompleteTextView, defStyle, 0);

            // The defaults apply when the attributes are absent.
            mClearButtonEnabled = attrArray.getBoolean(R.styleable.EmailAutoCompleteTextView_setClearButtonEnabled, true);
            mClearButtonResId = attrArray.getResourceId(R.styleable.EmailAutoCompleteTextView_clearButtonDrawable, DEFAULT_CLEAR_BUTTON);

            attrArray.recycle();
        }
        // Must run before setClearVisible(false) so that mTappableDrawable exists.
        initClearButton();
        String[] email = getResources().getStringArray(R.array.email);

        LoginEmailAutoCompleteTextView.EmailAutoCompleteAdapter emailAdapter =
                new LoginEmailAutoCompleteTextView.EmailAutoCompleteAdapter(context, R.layout.login_auto_complete_item, email);

        setAdapter(emailAdapter);
        setClearVisible(false);
        setSelectAllOnFocus(true);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        super.setOnFocusChangeListener(this);
        super.setOnTouchListener(this);
        // Shows or hides the button after each edit.
        addTextChangedListener(new DefaultTextChangedListener(this));
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        LoginEmailAutoCompleteTextView et = (LoginEmailAutoCompleteTextView) v;

        if (mClearButtonEnabled) {
            et.setClearVisible(hasFocus && !TextUtils.isEmpty(et.getText().toString()));
        }

        if (mOnFocusChangeListener != null) {
            mOnFocusChangeListener.onFocusChange(v, hasFocus);
        }
        // On gaining focus with text present, the suggestion list opens again at once; empty text
        // skips this.
        if(hasFocus){
            String s = getText().toString();
            if (!"".equals(s))
                performFiltering(s, 0);//获得焦点时显示邮箱后缀列表
        } else {
            String email = ((LoginEmailAutoCompleteTextView)v).getText().toString();
            if (email == null || !email.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*")) {
                Animation shake = shakeAnimation(2);// 如果不正确,提示hint
                setAnimation(shake);
                setHint("邮件地址格式不正确");
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = true;

        // Check if the clear button was clicked
        if (mClearButtonEnabled && isButtonVisible() && event.getX() > getWidth() - getPaddingRight() - mTappableDrawable.getIntrinsicWidth()) {

            // Touches in the area that are not ACTION_UP still return true. Returning true from an
            // OnTouchListener keeps onTouchEvent from running there.
            if (event.getAction() == MotionEvent.ACTION_UP && mClearButtonEnabled) {
                // Let the listener know
                if (mOnClearClickListener != null) {
                    mOnClearClickListener.onClick();
                }
            }
        } else if (mOnTouchListener != null) {
            result = mOnTouchListener.onTouch(v, event);
        } else {
            // With no outside listener, returning false lets the view handle the touch itself.
            result = false;
        }

        return result;
    }

    /**
     * Sways up to 10 px from the start position, `cycles` full cycles within 500 ms.
     */
    public static Animation shakeAnimation(int cycles){
        Animation translateAnimation = new TranslateAnimation(0, 10 , 0, 0);

        // CycleInterpolator produces values from -1 to 1, so the offset swings to both sides of
        // the start position.
        translateAnimation.setInterpolator(new CycleInterpolator(cycles));
        translateAnimation.setDuration(500);

        return translateAnimation;
    }

    /**
     * Shows each entry as the typed name followed by that entry.
     */
    private class EmailAutoCompleteAdapter extends ArrayAdapter<String> {

        public EmailAutoCompleteAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.i(TAG, "in GetView");
            View layout;
            if (convertView == null) {
                // Inflated without a parent, so layout params on the item's root in the XML are
                // not applied.
                layout = LayoutInflater.from(getContext()).inflate(R.layout.login_auto_complete_item,null);
            } else {
                layout = convertView;
            }
            TextView tv = (TextView) layout.findViewById(R.id.tv);
            String currentText = getText().toString();
            int atIndex = currentText.indexOf("@");
            if (atIndex != -1) {  // 不包含@就不截取
                currentText = currentText.substring(0, atIndex);
            }
            tv.setText(currentText + this.getItem(position));
            Log.i(TAG, tv.getText().toString());
            return layout;
        }
    }

    @Override
    protected void replaceText(CharSequence text) {
        Log.i(TAG + " replaceText",text.toString());
        /*直接选择，生成邮件地址，不用改*/
        String currentText = getText().toString();
        int atIndex = currentText.indexOf("@");
        if(atIndex != -1){  // 不包含@就不截取
            currentText =  currentText.substring(0, atIndex);
        }
        currentText += text;
        super.replaceText(currentText);
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        Log.i(TAG + " performFiltering",text.toString() + "   " + keyCode);
        //在用户输入账户名后，自动提示邮箱后缀
        String input = text.toString();
        int atIndex = input.indexOf("@");//输入中@的index
        if (atIndex == -1) {//如果没有@符号
            // Only names made of letters, digits and underscores get suggestions. Filtering on "@"
            // matches the entries that begin with it.
            if (input.matches("^[a-zA-Z0-9_]+$")) {
                super.performFiltering("@", keyCode);
            } else {
                dismissDropDown();
            }
        } else { //存在@符号
            // For example, "bob@gm" is filtered on "@gm".
            text = input.substring(atIndex);// 将@及后面的字符传递给过滤器进行过滤
            super.performFiltering(text, keyCode);
        }
    }

    public static final class DefaultTextChangedListener implements TextWatcher {

        private final LoginEmailAutoCompleteTextView editTextPlus;

        public DefaultTextChangedListener(LoginEmailAutoCompleteTextView editTextPlus) {
            this.editTextPlus = editTextPlus;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (editTextPlus.isClearButtonEnabled()) {
                // The same rule as in onFocusChange: the button shows only with focus and
                // non-empty text.
                editTextPlus.setClearVisible(editTextPlus.hasFocus() && !TextUtils.isEmpty(editTextPlus.getText().toString()));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {}
    };

    /**
     * A simple listener used to respond to click events on the Clear button. Developers can override this, or leverage
     * our default implementation.
     */
    public interface OnClearClicked {

        public void onClick();

    }

    /**
     * The default click listener for the Clear button.
     */
    public static final class DefaultClearButtonClickListener implements OnClearClicked {

        private final LoginEmailAutoCompleteTextView editTextPlus;

        public DefaultClearButtonClickListener(LoginEmailAutoCompleteTextView editTextPlus) {
            this.editTextPlus = editTextPlus;
        }

        @Override
        public void onClick() {
            // Clearing the text triggers onTextChanged, which hides the button.
            this.editTextPlus.setText("");
        }

    }

}
