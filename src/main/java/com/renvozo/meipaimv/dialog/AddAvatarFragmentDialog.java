/*
 * Shows a small dialog that lets the user pick a new avatar from the image gallery or take one
 * with the camera, crops it, and hands the cropped file path to an AvatarPathListener. A gallery
 * pick returns through onActivityResult with request 102, waits for storage permission (code 2),
 * resolves the URI to a file path and calls startCrop. The camera choice first waits for camera
 * permission (code 1), then captures into cameraPhotoPath and returns with request 100 to
 * startCrop. startCrop launches CropImageActivity with request 101, and its result goes to the
 * listener before the dialog closes. Permission answers reach the annotated methods through
 * onRequestPermissionsResult and MTPermission, so the request codes must match the annotations.
 */
package com.renvozo.meipaimv.dialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.library.util.file.UriUtils;
import com.renvozo.meipaimv.MeiPaiApplication;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.api.AvatarApi;
import com.renvozo.meipaimv.community.editor.CropImageActivity;
import com.renvozo.meipaimv.util.FileUriUtil;
import com.renvozo.meipaimv.util.PermissionLostDialogs;
import com.renvozo.meipaimv.util.StoragePathUtil;
import com.renvozo.meipaimv.util.StorageUtils;
import com.renvozo.mtpermission.MTPermission;
import com.renvozo.mtpermission.listener.PermissionDined;
import com.renvozo.mtpermission.listener.PermissionGranded;
import com.renvozo.mtpermission.listener.PermissionNoShowRationable;

import java.io.File;

public class AddAvatarFragmentDialog extends AlertDialogFragment {

    public static final String TAG2 = AddAvatarFragmentDialog.class.getName();

    /**
     * Default capture target; the camera writes here, and startCrop later overwrites this field
     * with whatever source path it crops.
     */
    private String cameraPhotoPath = StoragePathUtil.getCacheDir() + "/cameraPhoto" + ".avatar";
    /**
     * Computed once per instance from the current time, so every crop made while this dialog lives
     * writes to the same file.
     */
    private String cropSavePath = StoragePathUtil.getCacheDir() + "/"
            + System.currentTimeMillis() + ".avatar";

    private ChoiceAdapter choiceAdapter;
    private ListView choiceList;
    private int titleResId;
    private int[] choiceResIds;
    private TextView titleView2;
    private TextView neutralButton2;

    private boolean uploadFirst;
    private long avatarId;
    private int avatarPosition;

    /**
     * Receives the cropped file path; when it is null the result is dropped silently.
     */
    private AvatarPathListener pathListener;

    /**
     * Builds the dialog with a title and two choices in the order gallery then camera;
     * choiceListener's switch relies on that order, with index 0 for the gallery and 1 for the
     * camera.
     */
    public static AddAvatarFragmentDialog newInstance(){

        AddAvatarFragmentDialog dialog = new AddAvatarFragmentDialog();

        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_KEY_TITLE", R.string.change_avatar);
        bundle.putIntArray("EXTRA_KEY_CHOICE_PARAMS", new int[]{R.string.user_album, R.string.take_photo});
        dialog.setArguments(bundle);

        return dialog;
    }

    private final int ordinalOne = 1;
    private final int ordinalTwo = 2;
    private final int ordinalThree = 3;
    private final int ordinalFour = 4;
    private final int ordinalFive = 5;

    private AvatarApi avatarApi = null;
    private Intent pickedIntent = null;
    private Handler handler = new Handler();

    ItemClickListener choiceListener = new ItemClickListener() {

        @Override
        public void onItemSelected(int index) {
            // Both choices need free storage for the photo and the crop output; when
            // StorageUtils.hasEnoughSpace(50) fails, the user sees a toast and the dialog closes
            // without opening anything.
            if (!StorageUtils.hasEnoughSpace(50)) {
                showMessage(R.string.sdcard_unenough);
                dismiss();
                return;
            }
            switch (index) {
                case 0: // 相册

                    {
                        // A plain GET_CONTENT picker for any image type; the chosen item comes
                        // back as a URI in onActivityResult under request 102.
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        // If no activity can handle the picker, the exception is only logged and
                        // the dialog stays open.
                        try {
                            startActivityForResult(intent, 102);
                        } catch (Exception e) {
                            Debug.b(e);
                        }
                    }

                    break;
                case 1:// 照相机
                    // Capture does not start here; it waits for the permission answer, which
                    // arrives as cameraGranded, cameraDined or cameraNoShow.
                    MTPermission.bind(AddAvatarFragmentDialog.this).requestCode(ordinalOne).permissions(Manifest.permission.CAMERA).request(MeiPaiApplication.getInstance());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Needs choiceList from onCreateDialog and a non-null choiceResIds, since ChoiceAdapter reads
     * its length; list clicks are forwarded by position to choiceListener.
     */
    private void setupPositiveButton() {
        if (choiceList != null) {
            choiceAdapter = new ChoiceAdapter(this.choiceResIds);
            choiceList.setAdapter(choiceAdapter);
            if (this.choiceListener != null) {
                choiceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        choiceListener.onItemSelected(position);
                    }
                });
            }
        }
    }

    /**
     * Each failed check shows a toast and returns without closing the dialog, so the user can
     * choose again; an empty path and a missing file both report the same load error.
     */
    private void startCrop(String PhotoPath) {
        if (!StorageUtils.isExternalStorageMounted()) {
            showMessage(R.string.storagecard_inavailabel_loadpic_failed);
        } else if (TextUtils.isEmpty(PhotoPath)) {
            showMessage(R.string.fail2loadpic_error);
        } else if (!new File(PhotoPath).exists()) {
            showMessage(R.string.fail2loadpic_error);
        } else {
            cameraPhotoPath = PhotoPath;
            Intent intent = new Intent(getActivity(), CropImageActivity.class);
            intent.putExtra("ori_path", cameraPhotoPath);
            intent.putExtra("save_path", cropSavePath);
            // Request 101 brings the crop output path back to onActivityResult.
            startActivityForResult(intent, 101);
        }
    }

    /**
     * Text is resolved from application resources rather than the fragment, so messages can still
     * be shown while the fragment is detached; a duration of 0 is Toast.LENGTH_SHORT.
     */
    public void showMessage(int message) {
        final Resources mResource = MeiPaiApplication.getInstance().getResources();
        CharSequence mstr = mResource.getString(message);
        showMessage(mstr);
    }

    public interface AvatarPathListener{
        void onPathSelected(String path);
    }

    public void setPathListener(AvatarPathListener listener){
        this.pathListener=listener;
    }

    public void showMessage(CharSequence message) {
        showMessage(message, 0);
    }

    public void showMessage(CharSequence message, int duration) {
        Context context = MeiPaiApplication.getInstance().getApplicationContext();
        Toast.makeText(context, message, duration).show();
    }

    //读取相册的回调
    @PermissionDined(2)
    public void albumDined(String[] permissions) {
        PermissionLostDialogs.showExternalStorageLostDialog(handler, getActivity(), getChildFragmentManager());
    }

    @PermissionGranded(2)
    public void albumGranded() {

        // pickedIntent is stored by onActivityResult before the storage request; getActivity() is
        // null once the fragment is detached, and in that case nothing happens.
        if (pickedIntent != null && getActivity() != null) {
            String filePath = UriUtils.getFilePath(getActivity(), pickedIntent.getData());
            // When UriUtils cannot turn the URI into a file path, the raw path part of the URI is
            // tried instead, and startCrop rejects it with a toast if no such file exists.
            if (!TextUtils.isEmpty(filePath)) {
                startCrop(filePath);
            } else {
                Uri intentUri = pickedIntent.getData();
                // A null URI ends the flow here with no message and leaves the dialog open.
                if (intentUri != null) {
                    System.gc();
                    startCrop(intentUri.getPath());
                }
            }
        }

    }

    @PermissionNoShowRationable(2)
    public void albumNoShow(String[] permissions) {
        PermissionLostDialogs.showExternalStorageLostDialog(handler, getActivity(), getChildFragmentManager());
    }


    //使用相机的回调
    @PermissionDined(1)
    public void cameraDined(String[] permissions) {
        PermissionLostDialogs.showCameraLostDialog(handler,getActivity(),getChildFragmentManager());
    }

    @PermissionGranded(1)
    public void cameraGranded() {

        String status = Environment.getExternalStorageState();
        // When external storage is not mounted, the capture is skipped without any message.
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            Intent intent;
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The camera app writes the full-size photo to cameraPhotoPath through a file URI, and
            // case 100 of onActivityResult then crops that file.
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileUriUtil.getFileUri(MeiPaiApplication.getInstance(), new File(cameraPhotoPath)));
            try {
                startActivityForResult(intent, 100);
            } catch (Exception e) {
                Debug.b(e);
            }
        }
    }

    @PermissionNoShowRationable(1)
    public void cameraNoShow(String[] permissions) {
        PermissionLostDialogs.showCameraLostDialog(handler,getActivity(),getChildFragmentManager());
    }

    @Override
    public void dismiss() {
        // A dismiss call on a detached fragment is skipped, and an IllegalStateException from
        // super.dismiss, such as one thrown after state is saved, is logged instead of crashing.
        if (!isDetached()) {
            try {
                super.dismiss();
            } catch (IllegalStateException e) {
                Debug.error(e);
            } catch (Exception e) {
                Debug.error(e);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 0 is Activity.RESULT_CANCELED, so backing out of the picker, camera or
        // cropper closes the whole dialog; other codes that are not RESULT_OK are ignored.
        if (resultCode == 0) {
            dismiss();
            return;
        }

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100: // 拍照
                    startCrop(cameraPhotoPath);
                    break;
                case 101: // 裁剪返回照片结果
                    // CropImageActivity reports its output under save_path; a null path shows a
                    // format error, and the dialog closes in both cases.
                    final String savePath = data.getStringExtra("save_path");
                    data.getStringExtra("compressed_path");
                    if (savePath != null) {
                        if(pathListener!=null){
                            pathListener.onPathSelected(savePath);
                        }
                    } else {
                        showMessage(R.string.fail2loadpic_format_error);
                    }
                    dismiss();
                    break;
                case 102: // 打开图库照片结果
                    // Kept in a field because the storage permission answer arrives later through
                    // albumGranded, which reads the picked URI from it.
                    pickedIntent = data;
                    MTPermission.bind(AddAvatarFragmentDialog.this).requestCode(ordinalTwo).permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE).request(MeiPaiApplication.getInstance());
                    break;
                default:
                    break;
            }
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        avatarApi = (new AvatarApi(AccessTokenKeeper.getOauthBean()));
        Bundle args = getArguments();
        // newInstance sets only the title and the choices, so the avatar id, position and upload
        // flag read here fall back to 0, 0 and false unless a caller adds them.
        avatarId = args.getLong("EXTRA_KEY_AVATAR_ID");
        avatarPosition = args.getInt("EXTRA_KEY_AVATAR_POSITION");
        titleResId = args.getInt("EXTRA_KEY_TITLE");
        choiceResIds = args.getIntArray("EXTRA_KEY_CHOICE_PARAMS");
        uploadFirst = args.getBoolean("EXTRA_KEY_UPLOAD_FIRST");

        LayoutInflater inflater = (LayoutInflater) MeiPaiApplication.getInstance().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_alert, null, false);

        titleView2 = (TextView) view.findViewById(R.id.title);

        neutralButton2 = (TextView) view.findViewById(R.id.btn_neutral);
        choiceList = (ListView) view.findViewById(R.id.lv_dialog_alert);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleView2.getLayoutParams();
        // The title's top margin is split between top and bottom, so a 20 px top margin becomes 10
        // px above and 10 px below, replacing whatever bottom margin the layout set.
        final int m = layoutParams.topMargin;
        layoutParams.topMargin = m / 2;
        layoutParams.bottomMargin = m / 2;
        titleView2.setLayoutParams(layoutParams);
        titleView2.setText(titleResId);

        // The neutral button is reused as the Cancel button, with a background drawable meant for
        // the last row under the list.
        neutralButton2.setVisibility(View.VISIBLE);
        neutralButton2.setBackgroundResource(R.drawable.btn_dialog_last_in_listview_selector);
        neutralButton2.setText(getString(R.string.cancel));

        neutralButton2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        choiceList.setVisibility(View.VISIBLE);
        // Runs after choiceList is found, because setupPositiveButton does nothing while the list
        // is null.
        setupPositiveButton();

        Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        // The content is fixed at 280 dp wide, converted to pixels for the current screen, and its
        // height wraps the title, list and button.
        dialog.setContentView(view, new ViewGroup.LayoutParams(DensityUtils.dipToPx(getActivity(), 280), ViewGroup.LayoutParams.WRAP_CONTENT));
        // Both a touch outside the dialog and the back key cancel it.
        dialog.setCanceledOnTouchOutside(true);
        setCancelable(true);
        return dialog;
    }


    @Override
    public void onDestroy() {
        // Clears callbacks still queued on this handler, which is passed to PermissionLostDialogs,
        // so none of them run after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the answer to MTPermission with this fragment as the target, which calls the
        // method annotated with the matching request code.
        MTPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults, null, new Object[]{this});
    }

    /**
     * Turns the choice string ids into row labels once, in the constructor, using the fragment's
     * getString, so the fragment must be attached when the adapter is built.
     */
    private class ChoiceAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private String[] labels;

        public ChoiceAdapter(int[] resIds) {
            labels = new String[resIds.length];
            for (int i = 0; i < resIds.length; i++) {
                labels[i] = getString(resIds[i]);
            }

            inflater = (LayoutInflater) MeiPaiApplication.getInstance().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return labels.length;
        }

        @Override
        public Object getItem(int position) {
            return labels[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint({"InflateParams", "CutPasteId"})
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tvText = null;
            // Recycled rows keep their TextView in the view tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.dialog_alert_listview_row, null);
                tvText = (TextView) convertView.findViewById(R.id.tv_dialog_alert_listview_row);
                convertView.setTag(tvText);
            } else {
                tvText = (TextView) convertView.getTag();
            }

            tvText.getPaddingLeft();
            // The first row gets the top selector background and every other row gets the item
            // selector; with the two default choices, the gallery row is the top one.
            if (position == 0) {
                convertView.setBackgroundResource(R.drawable.btn_dialog_top_selector);
            } else {
                convertView.setBackgroundResource(R.drawable.btn_dialog_item_selector);
            }

            tvText.setText(labels[position]);

            return convertView;
        }
    }
}
