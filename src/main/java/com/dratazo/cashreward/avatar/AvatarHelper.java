/*
 * Drives the avatar change flow for one Activity: showPickerDialog offers camera (request 200) or
 * gallery (request 100), onActivityResult sends either image to the system crop screen (request
 * 300), and the cropped file is decoded, shrunk, saved and uploaded. photoUri is the state shared
 * across these steps: createImageUri replaces it for each camera or crop output, and requests 200
 * and 300 read it back. The host activity must forward its onActivityResult here, or the flow
 * stops after the first screen. A progress dialog appears when decoding starts and is dismissed on
 * the failure branches and in onUploadResult.
 */
package com.dratazo.cashreward.avatar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.moneyreward.fun.R;
import com.dratazo.api.ApiService;
import com.dratazo.api.ResponseHelper;
import com.dratazo.cashreward.control.UserManager;
import com.dratazo.common.net.http.HttpResult;
import com.dratazo.common.util.FileUtils;
import com.dratazo.common.util.LogUtils;
import com.dratazo.common.util.ProgressUtils;
import com.dratazo.common.util.ThreadUtil;
import com.dratazo.model.UserProfile;

import java.io.File;

public class AvatarHelper {

    private Activity activity;
    private Uri photoUri;

    private ProgressDialog progressDialog;

    public AvatarHelper(Activity activity) {
        this.activity = activity;
    }

    public void showPickerDialog() {
        AvatarDialog dialog = new AvatarDialog(activity);
        dialog.setListener(new AvatarDialog.AvatarDialogListener() {
            @Override
            public void onTake() {
                openCamera();
            }

            @Override
            public void onChoose() {
                openGallery();
            }
        });
        dialog.show();
    }

    private void openCamera() {
        // Cleared first so photoUri only holds a file made for this capture.
        photoUri = null;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without an app that handles ACTION_IMAGE_CAPTURE nothing happens.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, createImageUri());
            activity.startActivityForResult(intent, 200);
        }
    }

    // 创建图片地址uri,用于保存拍照或裁剪后的照片
    private Uri createImageUri() {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // A millisecond timestamp names the file, so camera and crop outputs land in separate
        // files.
        File photoFile = new File(dir, String.valueOf(System.currentTimeMillis()) + ".jpg");
        FileUtils.createFile(photoFile);
        photoUri = Uri.fromFile(photoFile);
        return photoUri;
    }

    private void openGallery() {
        try {
            photoUri = null;
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            activity.startActivityForResult(intent,
                    100);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100: 图库, 200: 拍照, 300: 裁剪
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // A result without a data uri is ignored.
            if (null != data && null != data.getData()) {
                cropImage(data.getData());
            }
        } else if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            if (null != photoUri) {
                // photoUri holds the file the camera was told to write in openCamera.
                cropImage(photoUri);
            }
        } else if (requestCode == 300 && resultCode == Activity.RESULT_OK) {
            if (null != photoUri) {
                // By now photoUri points at the crop output created in cropImage.
                BitmapTask bitmapTask = new BitmapTask(photoUri);
                bitmapTask.execute();
            }
        }
    }

    /**
     * 裁剪拍照或从图库选取的图片
     * 
     * @param uri 路径
     */
    private void cropImage(Uri uri) {
        try {
            Intent zoom = new Intent("com.android.camera.action.CROP");
            // Requests a square 1:1 crop scaled to 280 by 280 pixels.
            zoom.setDataAndType(uri, "image/*");
            zoom.putExtra("crop", "true");
            zoom.putExtra("aspectX", 1);
            zoom.putExtra("aspectY", 1);
            zoom.putExtra("outputX", 280);
            zoom.putExtra("outputY", 280);
            // 切割后的图像裁剪图存成文件
            zoom.putExtra(MediaStore.EXTRA_OUTPUT, createImageUri());
            activity.startActivityForResult(zoom, 300);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void uploadAvatar(final Context context, final String fileName, final File file) {
        new AsyncTask<Void, Void, HttpResult>() {
            @Override
            protected HttpResult doInBackground(Void... params) {
                // Runs off the UI thread and sends the saved file's absolute path.
                return ApiService.uploadAvatar(context, file.getAbsolutePath());
            }

            @Override
            protected void onPostExecute(final HttpResult response) {
                onUploaded(response);
            }

            protected void onUploaded(final HttpResult response) {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ResponseHelper.isSuccess(response)) {
                            UserProfile profile = (UserProfile) ResponseHelper.getData(response);
                            // The avatar value from the upload response is written to the user's
                            // "avatar" field with a second request, whose result ends the flow
                            // through onUploadResult.
                            UserManager.getInstance().updateUserInfoAsync(context, "avatar",
                                    profile.avatar.toString(),
                                    new UserManager.ResultCallback() {
                                        @Override
                                        public void onStart() {
                                        }

                                        @Override
                                        public void onResult(HttpResult response) {
                                            String message = null;
                                            // Only a 400 response carries a server message to
                                            // show; other failures fall back to the generic text.
                                            if (ResponseHelper.getHttpCode(response) == 400) {
                                                message = ResponseHelper.getMessage(response);
                                            }
                                            boolean success = ResponseHelper.isSuccess(response);
                                            onUploadResult(success, message);
                                        }
                                    });
                        } else {
                            Toast.makeText(activity, R.string.error_update_fail, Toast.LENGTH_SHORT).show();
                            hideProgress();
                        }
                    }
                });
                super.onPostExecute(response);
            }
        }.execute();
    }

    /**
     * Hides the progress dialog first; an empty message selects the generic failure string.
     */
    private void onUploadResult(boolean success, String message) {
        hideProgress();
        if (success) {
            Toast.makeText(activity, R.string.msg_update_success, Toast.LENGTH_SHORT).show();
        } else {
            if (TextUtils.isEmpty(message)) {
                Toast.makeText(activity, R.string.error_update_fail, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showProgress() {
        // Skipped while the activity is finishing; one ProgressDialog is created lazily and
        // reused.
        if (!activity.isFinishing()) {
            if (null == progressDialog) {
                progressDialog = new ProgressDialog(activity);
            }
            progressDialog.setMessage(activity.getString(R.string.avatar_uploading));
            ProgressUtils.show(progressDialog, activity);
        }
    }

    private void hideProgress() {
        ProgressUtils.dismiss(progressDialog);
    }

    private class BitmapTask extends AsyncTask<Void, Void, Boolean> {

        private Uri sourceUri;

        // 用于上传的文件
        private String fileName;
        private File file;
        // 操作的Bitmap
        private Bitmap bitmap;

        public BitmapTask(Uri sourceUri) {
            this.sourceUri = sourceUri;
        }

        @Override
        protected void onPreExecute() {
            showProgress();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            int count = 0;
            // decodeFile returns null while the file can't be decoded, so the task waits 200 ms
            // and retries, giving 15 attempts and about 3 s of waiting before it gives up; any
            // exception ends the loop at once.
            while (count < 15) {
                try {
                    bitmap = BitmapFactory.decodeFile(this.sourceUri.getPath());
                    if (null == bitmap) {
                        LogUtils.d("avatar", "bitmap is null, wait");
                        // wait needs this object's monitor, hence the synchronized block.
                        synchronized (this) {
                            this.wait(200);
                            count++;
                            continue;
                        }
                    } else {
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }

            if (null == bitmap) {
                LogUtils.d("avatar", "bitmap is null, abort");
                return false;
            }

            // Any side over 120 scales to exactly 120 by 120, so the 280 by 280 crop becomes 120
            // by 120, and the larger bitmap is recycled.
            if (bitmap.getWidth() > 120 || bitmap.getHeight() > 120) {
                Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, 120, 120, true);
                bitmap.recycle();
                bitmap = newBitmap;
            }

            Context context = activity.getApplicationContext();
            UserProfile profile = UserManager.getInstance().getUserInfo(context);
            if (null == profile) {
                return false;
            }
            // Joins the user id and the bitmap's hash code, for example u1 and 12345 give
            // u1_12345.png, saved under the app's internal files directory.
            String imageFileName = String.format("%s.png", bitmap.hashCode());
            String name = String.format("%s_%s", profile.userId, imageFileName);

            // 将图片保存到本地文件目录
            File photoFile = new File(activity.getFilesDir(), name);
            FileUtils.saveBitmap(photoFile, bitmap);
            fileName = name;
            file = photoFile;

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // fileName and file are set only at the end of a successful doInBackground, so this
            // check also covers its early returns.
            if (result && !TextUtils.isEmpty(fileName) && null != file) {
                uploadAvatar(activity, fileName, file);
                // 记录选取的图片文件
                UserProfile profile = UserManager.getInstance().getUserInfo(activity);
                if (null != profile) {
                    // While the upload runs, the stored profile drops its avatar value and records
                    // the local file path in localNote.
                    profile.avatar = null;
                    profile.localNote = file.getAbsolutePath();
                    UserManager.getInstance().saveUserInfo(activity, profile);
                }
            } else {
                hideProgress();
            }
        }
    }

}
