/*
 * Bridges a script-side callback to RequestActivity. The constructor stores the callback, the
 * permission name and the denial message. lpc starts RequestActivity for a result from the host's
 * activity context and registers this object for that request code. onActivityResult then turns
 * RESULT_OK into true and anything else into false for the callback. All fields are static, so
 * creating a newer PCheck replaces the callback and inputs of an older one that is still waiting.
 */
package com.welbeto.check;

import android.app.Activity;
import android.content.Intent;

import com.telvemex.anywheresolopermission.RequestActivity;
import com.solvavo.android.KonyMain;
import com.solvavo.ffi.ActivityResultListener;
import com.solvavo.vm.Function;

public class PCheck implements ActivityResultListener{

    private static Function mCallback; // js function
    private static String mPermReq = ""; // this predefined android permission which is to checked against
    private static String mDenyMsg = "";
    /**
     * These keys must match the ones RequestActivity reads from its intent.
     */
    private static final String REQ_KEY_FROM_FFI = "req_key_ffi";
    private static final String REQ_DENY_MSG_KEY_FROM_FFI = "req_deny_msg_key_ffi";
    private static final String TAG = "PCheck";
    /**
     * Links this launch to onActivityResult. It is separate from the code RequestActivity uses for
     * its own system permission request.
     */
    private static final int REQ_CODE_ASK_FOR_PERMISSION = 201;
    // constructor
    public PCheck(Function function, String permReq, String denyMsg) {
            mCallback = function;
        mPermReq = permReq;
        mDenyMsg = denyMsg;
    }

    // public method to ask permission on object
    public void lpc(){
        // With an empty permission nothing is launched and the callback is never called.
        if(!mPermReq.equals("")) {
            try {

                Intent intent = new Intent(KonyMain.getActivityContext(), RequestActivity.class);
                intent.putExtra(REQ_KEY_FROM_FFI, mPermReq);
                intent.putExtra(REQ_DENY_MSG_KEY_FROM_FFI, mDenyMsg);
                // The listener is registered before the launch, so the result has somewhere to be
                // routed when RequestActivity finishes.
                KonyMain.getActivityContext().registerActivityResultListener(REQ_CODE_ASK_FOR_PERMISSION, this);
                KonyMain.getActivityContext().startActivityForResult(intent, REQ_CODE_ASK_FOR_PERMISSION);
            }catch (Exception e){

            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == REQ_CODE_ASK_FOR_PERMISSION){
            // Only RESULT_OK counts as granted. Deny, cancel, an empty permission name, or Back
            // with no result set all give false.
            boolean granted = resultCode == Activity.RESULT_OK;

            try {
                // The callback receives a single Boolean argument.
                mCallback.execute(new Object[]{granted});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
