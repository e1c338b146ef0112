package nl.obrorex.codex.images;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.io.File;

import nl.obrorex.codex.permissions.PermissionRequester;

/**
 * Asks the user for an image, taken with the camera or picked from the gallery, through the
 * requester's activities. Reading storage is asked for first where the system needs it. The
 * requester hands its activity and permission results to onActivityResult and
 * onRequestPermissionsResult.
 */
public class ImageRequester {

    private static final String sTakePhoto = "Foto maken";
    private static final String sPickPhoto = "Foto kiezen";

    private final PermissionRequester mRequester;
    private final int mCaptureRequestCode;
    private final int mPickRequestCode;

    public interface Listener {
        void onImageRequestSuccess(Uri imageUri);
    }

    public ImageRequester(PermissionRequester requester, int captureRequestCode, int pickRequestCode) {
        mRequester = requester;
        mCaptureRequestCode = captureRequestCode;
        mPickRequestCode = pickRequestCode;
    }

    /**
     * The rationale is shown first when the system advises it.
     */
    public void requestImage(int rationaleRes) {
        // From Android 13 on the picker needs no storage permission.
        final String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                || ContextCompat.checkSelfPermission(mRequester.getContext(), permission) == PackageManager.PERMISSION_GRANTED) {
            chooseSource();
        } else if (mRequester.shouldShowRequestPermissionRationale(permission)) {
            new AlertDialog.Builder(mRequester.getContext())
                    .setMessage(rationaleRes)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mRequester.requestPermissions(new String[] {permission}, mPickRequestCode);
                        }
                    })
                    .show();
        } else {
            mRequester.requestPermissions(new String[] {permission}, mPickRequestCode);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == mPickRequestCode && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            chooseSource();
        }
    }

    /**
     * Calls the listener only for an image that was really taken or picked.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, Listener listener) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == mPickRequestCode && data.getData() != null) {
            listener.onImageRequestSuccess(data.getData());
        } else if (requestCode == mCaptureRequestCode && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
            // Without an output file the camera returns the photo as a small bitmap.
            try {
                File file = ImageUtils.compressToJpegFile(mRequester.getContext(), (Bitmap) data.getExtras().get("data"), "capture", Bitmap.CompressFormat.JPEG, 100);
                listener.onImageRequestSuccess(Uri.fromFile(file));
            } catch (Exception e) {
                Log.e("ImageRequester", "could not keep the photo", e);
            }
        }
    }

    private void chooseSource() {
        new AlertDialog.Builder(mRequester.getContext())
                .setItems(new CharSequence[] {sTakePhoto, sPickPhoto}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            mRequester.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), mCaptureRequestCode);
                        } else {
                            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                            mRequester.startActivityForResult(pick, mPickRequestCode);
                        }
                    }
                })
                .show();
    }
}
