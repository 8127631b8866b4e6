/*
 * Shows a user profile (avatar, nickname, gender, signature) from a UserBean passed in the
 * fragment arguments, and lets each row be edited. Tapping a text row pushes a
 * UserInfoUpdateFragment carrying the same bean and a type number; its commit callback writes the
 * new text into the matching view. Tapping the avatar opens a gallery or camera chooser. Either
 * result goes through the system crop activity, and the cropped bitmap is shown, saved to external
 * storage and uploaded by ChangeIconTask, which on success updates the bean's cache key and URL.
 * Leaving the page notifies the ChangeInfoListener.
 */
package com.talmeria.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synoro.libary.d.BaseAsyncHttpClient;
import com.synoro.libary.f.BaseImageRequest;
import com.synoro.libary.h.DensityTools;
import com.telvivio.R;
import com.talmeria.activity.MainActivity;
import com.talmeria.model.ChangeIconBean;
import com.talmeria.model.UserBean;
import com.talmeria.task.ChangeIconTask;
import com.talmeria.ui.shapeimageview.RoundedImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class UserInfoFragment extends AbstarctMainFragment {

    /**
     * Arguments key under which the UserBean is read in initData and handed on to each
     * UserInfoUpdateFragment.
     */
    public static final String KEY = "AKEY";
    /**
     * Request codes that onActivityResult uses to tell the gallery, camera and crop results apart;
     * they are public, static and not final, so reassigning one changes that dispatch.
     */
    public static int PHOTO_REQUEST_GALLERY = 1;
    public static int PHOTO_REQUEST_CAREMA = 16;
    public static int PHOTO_REQUEST_CUT = 17;

    private TextView infoTitletext;
    private TextView titleTextView2;
    private TextView titleTextView3;
    private RelativeLayout iconLayout;
    private RelativeLayout nicknameLayout;
    private RelativeLayout sexLayout;
    private RelativeLayout signatureLayout;
    private LinearLayout backLayout;
    private RoundedImageView userIcon;
    TextView nicknameView, signatureView, sexView;
    UserBean mUserBean;
    /**
     * The saved, cropped avatar written by saveBitmap2file; changeUserIcon uploads its path.
     */
    private File mIconFile;
    /**
     * Camera output target, set only when external storage was mounted at capture time; read back
     * for cropping and deleted after the crop result.
     */
    private File iconFile;
    /**
     * Notified both when the back layout is tapped and whenever canBack is called.
     */
    ChangeInfoListener listener;

    public ChangeInfoListener getListener() {
        return listener;
    }

    public void setListener(ChangeInfoListener listener) {
        this.listener = listener;
    }

    public interface ChangeInfoListener {
        public void changeInfo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public BaseAsyncHttpClient getAsyncHttpClient() {
        return getMainActivity().getClient();
    }

    @Override
    public MainActivity getMainActivity() {
        return (MainActivity) this.getActivity();
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container) {
        // Uses the inherited inflater field rather than the parameter; attachToRoot is false, so
        // container only supplies layout params and the view is not added to it.
        return this.inflater.inflate(R.layout.user_info_view, container, false);
    }

    @Override
    public void initData() {
        // Arguments must hold a UserBean under KEY. Its sex and description are compared with
        // equals, so both must be non-null.
        mUserBean = (UserBean) getArguments().get(KEY);

        // The same value w is used for width and height, so the requested avatar image is square.
        int w = DensityTools.dipToPx(context, 100.0F);
        // The cache file is named by the bean's cacheKey; a successful upload replaces cacheKey,
        // so a later load uses a different file.
        BaseImageRequest imageRequest = new BaseImageRequest(new File(
                getMainActivity().getCacheDir(),
                mUserBean.cacheKey));
        imageRequest.setSize(w, w);
        imageRequest.setCompressFormat(CompressFormat.JPEG);
        imageRequest.setUrl(mUserBean.headUrl);
        getMainActivity().getOnlineImageFetcher().loadImage(imageRequest, userIcon);
        nicknameView.setText(mUserBean.nickName);
        // "male" maps to one label; "female" and every other value map to the other label.
        String gender = "";
        if (mUserBean.sex.equals("male")) {
            gender = "男";
        } else if (mUserBean.sex.equals("female")) {
            gender = "女";
        } else {
            gender = "女";
        }
        sexView.setText(gender);
        // An empty description shows fixed placeholder text instead.
        if (!mUserBean.description.equals("")) {
            signatureView.setText(mUserBean.description);
        } else {
            signatureView.setText("这个人很懒 什么都没留下");
        }

    }

    @Override
    protected void initHeadView(View headView) {
    }

    @Override
    public void initListener() {
        // getDialog builds a new chooser dialog on every tap.
        iconLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                getDialog().show();

            }
        });
        nicknameLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The type number picks the field to edit: 1 here, 2 for sex and 3 for signature,
                // matching the view each callback updates. The callback writes only the view text
                // and does not change mUserBean here.
                UserInfoUpdateFragment fragment = new UserInfoUpdateFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable(KEY, mUserBean);
                bundle.putInt("type", 1);
                fragment.setArguments(bundle);
                fragment.setLisLinener(new UserInfoUpdateFragment.CommitFinishLinener() {

                    @Override
                    public void commitFinish(String str) {
                        nicknameView.setText(str);
                    }
                });
                getMainActivity().addFragmentAddStack(fragment);
            }
        });
        sexLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                UserInfoUpdateFragment fragment = new UserInfoUpdateFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable(KEY, mUserBean);
                bundle.putInt("type", 2);
                fragment.setArguments(bundle);
                fragment.setLisLinener(new UserInfoUpdateFragment.CommitFinishLinener() {

                    @Override
                    public void commitFinish(String str) {
                        sexView.setText(str);
                    }
                });
                getMainActivity().addFragmentAddStack(fragment);
            }
        });
        signatureLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                UserInfoUpdateFragment fragment = new UserInfoUpdateFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable(KEY, mUserBean);
                bundle.putInt("type", 3);
                fragment.setArguments(bundle);
                fragment.setLisLinener(new UserInfoUpdateFragment.CommitFinishLinener() {

                    @Override
                    public void commitFinish(String str) {
                        signatureView.setText(str);
                    }
                });
                getMainActivity().addFragmentAddStack(fragment);
            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Hides the keyboard before removing the page so it does not stay open over the
                // screen underneath.
                hideInputMethod();
                getMainActivity().removeFragment();
                if (listener != null) {
                    listener.changeInfo();
                }
            }
        });

    }

    @Override
    public boolean canBack() {
        // Notifies the listener on every back check, before deferring to the base class for the
        // actual decision.
        if (listener != null) {
            listener.changeInfo();
        }
        return super.canBack();
    }

    /**
     * Uploads the saved avatar with the bean's token. filePath stays null if mIconFile was never
     * set.
     */
    private void changeUserIcon(ProgressDialog progressDialog) {
        String filePath = null;
        if (mIconFile != null) {
            filePath = mIconFile.getAbsolutePath();
        }
        new ChangeIconTask(filePath, mUserBean.token, getMainActivity(),
                progressDialog) {
            @Override
            protected void onPostExecute(ChangeIconBean changeIconBean) {
                super.onPostExecute(changeIconBean);
                // The task can finish after the fragment has left its activity; returning early
                // avoids touching a detached fragment.
                if (getMainActivity() == null)
                    return;
                if (changeIconBean != null) {
                    // Only code 20000 counts as success. A null result or any other code leaves
                    // the bean unchanged and shows no message.
                    if (changeIconBean.code == 20000) {
                        mUserBean.cacheKey = changeIconBean.cacheKey;
                        mUserBean.headUrl = changeIconBean.headUrl;
                        Toast.makeText(getMainActivity(), "头像修改成功",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.execute();
    }

    @Override
    public void initView(View contentView) {
        // initData and initListener dereference these views, so the binding here must run before
        // them.
        userIcon = (RoundedImageView) contentView.findViewById(R.id.user_icon);
        backLayout = (LinearLayout) contentView.findViewById(R.id.back_layout);
        infoTitletext = (TextView) contentView.findViewById(R.id.title_text1);
        // Only the first title view is used; the other two are hidden.
        infoTitletext.setText("我的信息");
        titleTextView2 = (TextView) contentView.findViewById(R.id.title_text2);
        titleTextView2.setVisibility(View.GONE);
        titleTextView3 = (TextView) contentView.findViewById(R.id.title_text3);
        titleTextView3.setVisibility(View.GONE);
        nicknameView = (TextView) contentView.findViewById(R.id.user_nickname);
        sexView = (TextView) contentView.findViewById(R.id.user_sex);
        signatureView = (TextView) contentView
                .findViewById(R.id.user_signature);
        iconLayout = (RelativeLayout) contentView
                .findViewById(R.id.icon_layout);
        nicknameLayout = (RelativeLayout) contentView
                .findViewById(R.id.nickname_layout);
        sexLayout = (RelativeLayout) contentView.findViewById(R.id.sex_layout);
        signatureLayout = (RelativeLayout) contentView
                .findViewById(R.id.signature_layout);

    }

    /**
     * Each option starts its activity first and then dismisses the dialog; the result comes back
     * through onActivityResult.
     */
    final Dialog getDialog() {

        View view = LayoutInflater.from(getMainActivity()).inflate(
                R.layout.select_pic_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getMainActivity());
        builder.setView(view);

        final AlertDialog dialog = builder.create();
        TextView gallery = (TextView) view.findViewById(R.id.template_ablum);
        TextView camear = (TextView) view.findViewById(R.id.template_camear);

        gallery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gallery();
                dialog.dismiss();
            }
        });

        camear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                camera();
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * setCancelable(false) is applied last, and a dialog that is not cancelable also ignores
     * outside touches, so neither back nor a tap dismisses it while the upload runs.
     */
    private ProgressDialog newProgressDialog() {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("提交中");
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    // 进入相册
    public void gallery() {
        // Picks any image type; the chosen image's Uri comes back in data.getData().
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");// image/*表示所有图片格式
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }

    // 相机拍照
    public void camera() {
        // With EXTRA_OUTPUT the camera writes the full photo to iconFile. Without a mounted card
        // no output file is given.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // A fixed name at the storage root, so each capture overwrites the previous one.
            iconFile = new File(Environment.getExternalStorageDirectory(),
                    "temp.jpg");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(iconFile));
        }
        startActivityForResult(intent, PHOTO_REQUEST_CAREMA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are dispatched by request code, so the three codes 1, 16 and 17 must stay
        // distinct. Only the camera's resultCode is read: a cancelled camera leaves no photo.
        if (requestCode == PHOTO_REQUEST_GALLERY) {
            if (data != null) {
                // A cancelled pick normally returns null data, which this check skips.
                crop(data.getData());
            }
        } else if (requestCode == PHOTO_REQUEST_CAREMA && resultCode == Activity.RESULT_OK) {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                crop(Uri.fromFile(iconFile));
            } else {
                Toast.makeText(getMainActivity(), "未找到存储卡，无法存储照片！",
                        Toast.LENGTH_SHORT).show();
            }

        } else if (requestCode == PHOTO_REQUEST_CUT) {
            if (data != null) {

                // The crop was requested with return-data, so the cropped image arrives inline
                // under the "data" extra rather than as a file.
                Bitmap bitmap = data.getParcelableExtra("data");
                if (bitmap != null) {
                    userIcon.setImageBitmap(bitmap);
                    // This must run before changeUserIcon, which reads the path from mIconFile. If
                    // the icon could not be saved, nothing is uploaded.
                    if (saveBitmap2file(bitmap))
                        changeUserIcon(newProgressDialog());
                }
            }
            // Runs after every crop result, including a cancelled one. On the gallery path
            // iconFile may never have been set; the catch absorbs the resulting
            // NullPointerException.
            try {
                iconFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void crop(Uri uri) {
        // Asks for a 1:1 crop scaled to 250 by 250 pixels and returned inline as a bitmap, which
        // stays small enough to pass in an Intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        intent.putExtra("outputFormat", "JPEG");// 图片格式
        intent.putExtra("noFaceDetection", true);// 取消人脸识别
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * Returns true only when the output stream opened and compress succeeded. Each save overwrites
     * the same icon.jpg at JPEG quality 100.
     */
    private boolean saveBitmap2file(Bitmap bmp) {
        CompressFormat format = Bitmap.CompressFormat.JPEG;
        int quality = 100;
        OutputStream stream = null;
        try {
            if (!Environment.MEDIA_MOUNTED.equals(Environment
                    .getExternalStorageState())) {

                return false;
            }
            File filePath = Environment.getExternalStorageDirectory();
            // mIconFile is set before the stream opens, so after a failed open it still holds this
            // path, but false is returned and nothing is uploaded.
            mIconFile = new File(filePath.getPath() + "/image/user_icon/icon.jpg");
            // Creates image/user_icon if missing. Its result is ignored; a failure shows up as the
            // FileNotFoundException below.
            mIconFile.getParentFile().mkdirs();
            stream = new FileOutputStream(
                    filePath.getPath() + "/image/user_icon/icon.jpg");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (stream == null) {
            return false;
        }

        boolean saved = bmp.compress(format, quality, stream);
        try {
            // A failed close is only logged; the compress result is still returned.
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return saved;
    }

    /**
     * Hides the soft keyboard for whichever view holds focus; with no focused view there is no
     * window token to use, so it does nothing.
     */
    final void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getMainActivity().getCurrentFocus();
        if (focus == null) {
            return;
        }
        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }
}
