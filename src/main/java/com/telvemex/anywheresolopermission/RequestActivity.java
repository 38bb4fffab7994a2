/*
 * Runs one runtime-permission request for a caller that starts it for a result, reading the
 * permission name and a denial message from intent extras. onCreate hands off to
 * checkPermissionStatus, which finishes at once with RESULT_OK if the permission is already held,
 * and otherwise asks the system, showing a retry/deny explanation first when Android says one is
 * due. onRequestPermissionsResult finishes OK on a grant, shows the retry dialog again after a
 * denial that may still be asked, or offers the app settings page after a permanent one. The
 * static settings flag links that detour to onResume, which re-runs the check when the user comes
 * back. Every button that ends the flow sets RESULT_OK or RESULT_CANCELED before finish, so the
 * caller always gets a yes or no.
 */
package com.telvemex.anywheresolopermission;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

public class RequestActivity extends AppCompatActivity {

    /**
     * Filled from the REQ_KEY_FROM_FFI extra and passed unchanged to checkSelfPermission,
     * shouldShowRequestPermissionRationale and requestPermissions.
     */
    private String mPermissionRequested = ""; // this predefined android permission which is to checked against
    /**
     * Body text for both "Permission Denied" retry dialogs, taken from the
     * REQ_DENY_MSG_KEY_FROM_FFI extra.
     */
    private String mDenyMsg = "";
    /**
     * These extra keys must stay identical to the ones PCheck writes, or getStringExtra finds
     * nothing under them.
     */
    private static final String REQ_KEY_FROM_FFI = "req_key_ffi";
    private static final String REQ_DENY_MSG_KEY_FROM_FFI = "req_deny_msg_key_ffi";
    /**
     * An empty permission name means nothing was asked for, and onCreate cancels straight away.
     */
    private static final String PERMISSION_REQUESTED_NOT_FOUND = "";
    /**
     * Static, so it outlives this instance. It is set only by the "ok" button that opens settings
     * and cleared at the start of every checkPermissionStatus, so each settings trip triggers
     * exactly one re-check in onResume.
     */
    private static boolean isUsernavigatedToSettings = false;


    /**
     * Tags every requestPermissions call made here. onRequestPermissionsResult ignores results
     * that carry any other code.
     */
    private static final int REQ_CODE_GET_PERMISSION = 101; // internal variable

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request);
        // get key and verify the key if exists

        Intent intent = getIntent();
        mPermissionRequested = intent.getStringExtra(REQ_KEY_FROM_FFI);
        mDenyMsg = intent.getStringExtra(REQ_DENY_MSG_KEY_FROM_FFI);

        // Only a non-empty permission name starts the check. With "" the activity returns
        // RESULT_CANCELED, which PCheck reports as false.
        if(!mPermissionRequested.equals(PERMISSION_REQUESTED_NOT_FOUND)) {
            checkPermissionStatus();
        } else{
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }

    }

    private void checkPermissionStatus() {
        // Cleared first so that later resumes do not repeat this check unless the user is sent to
        // settings again.
        isUsernavigatedToSettings = false;

        int permissionStatus = ContextCompat.checkSelfPermission(RequestActivity.this,
                mPermissionRequested);


        // An already granted permission needs no prompt: the activity returns RESULT_OK
        // immediately.
        if(permissionStatus != PackageManager.PERMISSION_GRANTED){

            // True when the user has denied before but may still be asked, so the message is shown
            // before asking again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(RequestActivity.this,
                    mPermissionRequested)) {

                //Show Information about why you need the permission
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Permission Denied");
                builder.setMessage(mDenyMsg);
                builder.setPositiveButton("RE-TRY", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Retrying goes back through the system dialog, and its outcome arrives in
                        // onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(RequestActivity.this, new String[]{mPermissionRequested}, REQ_CODE_GET_PERMISSION);
                    }
                });
                builder.setNegativeButton("Deny", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // call the callback as deny
                        Intent intent = new Intent();
                        setResult(RESULT_CANCELED, intent);
                        finish();
                    }
                });
                // Not cancelable, so the dialog closes only through RE-TRY or Deny, and both lead
                // to a request or a result.
                builder.setCancelable(false);
                builder.show();

            } else {
                //just request the permission
                ActivityCompat.requestPermissions(RequestActivity.this, new String[]{mPermissionRequested}, REQ_CODE_GET_PERMISSION);
            }

        }else{
            // call the callback as permission granted
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first entry of grantResults is read below, because every request made here
        // names exactly one permission.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An interrupted request has no results and decides nothing; Back leaves it cancelled.
        if(requestCode == REQ_CODE_GET_PERMISSION && grantResults.length > 0){
            //if permission is granted by user then check for the permission and call the call back with true/false val
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                //call the callback as permission admit
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
            //if permission is denied by user then ask in a loop if possible
            else if(grantResults[0] == PackageManager.PERMISSION_DENIED)
            {

                // After a denial, true means the system dialog may still be shown, so the retry
                // dialog appears again. False means the denial is final (do not ask again), so
                // only the settings screen can grant it.
                if (ActivityCompat.shouldShowRequestPermissionRationale(RequestActivity.this,
                        mPermissionRequested)) {

                    //Show Information about why you need the permission
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Permission Denied");
                    builder.setMessage(mDenyMsg);
                    builder.setPositiveButton("RE-TRY", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ActivityCompat.requestPermissions(RequestActivity.this, new String[]{mPermissionRequested}, REQ_CODE_GET_PERMISSION);
                        }
                    });
                    builder.setNegativeButton("DENY", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // call the callback as deny
                            Intent intent = new Intent();
                            setResult(RESULT_CANCELED, intent);
                            finish();
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();

                } else {

                    // Permanent denial: another requestPermissions would not show a dialog, so the
                    // user is offered the app's settings page instead.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("The requested permission should be granted to use ExampleApp. Go to settings and enable permission");
                    builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Set before leaving, so the onResume that follows the return from
                            // settings re-checks. The activity stays open, with no result set,
                            // until then.
                            isUsernavigatedToSettings = true;
                            Intent settingsIntent = new Intent();
                            settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // A "package" URI built from this app's own package name makes the
                            // settings screen open on this app's details page.
                            settingsIntent.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivity(settingsIntent);

                        }
                    });
                    builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            Intent intent = new Intent();
                            setResult(RESULT_CANCELED, intent);
                            finish();

                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                }
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without this guard, every resume, including the one after the system permission dialog
        // closes, would start another check. After settings, a grant finishes with OK, while a
        // permission still denied goes back through the request path.
        if(isUsernavigatedToSettings)
        checkPermissionStatus();
    }

}
