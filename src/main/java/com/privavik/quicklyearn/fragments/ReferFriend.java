/*
 * Shows the user's own refer code, taken from their session id, with copy and share actions, and
 * lets them enter someone else's code. On open it asks the server whether a referral reward is
 * waiting and, if so, offers a dialog whose "collect" action posts the referrer's id and credits
 * points locally on success. ReferNow validates the entered code's length, posts it together with
 * the user's id, and on "added" credits the referred-by points. Every request is a JSON POST
 * queued on the activity's shared requestQueue, and each response is branched on its "msg" field.
 */
package com.privavik.quicklyearn.fragments;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.startapp.sdk.adsbase.StartAppAd;
import com.privavik.quicklyearn.MainActivity;
import com.privavik.quicklyearn.R;
import com.privavik.quicklyearn.plugins.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferFriend extends Fragment {
    View rootView;
    TextView txt_heading, txt_code;
    ImageView img_copy, img_share;
    EditText refer_code;
    Button btn_refer;
    SessionManager USER;
    /**
     * Shown while the pending-reward check runs; the success path, the error path and the offline
     * path all dismiss it.
     */
    ProgressDialog progressDialog;

    public ReferFriend() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_refer_friend, container, false);
        USER = new SessionManager(requireContext());
        txt_heading = rootView.findViewById(R.id.txt_heading);
        txt_code = rootView.findViewById(R.id.txt_code);
        txt_heading.setText(USER.getReferMsg());
        // The code others enter is this user's session id.
        txt_code.setText("" + USER.getId());
        img_copy = rootView.findViewById(R.id.img_copy);
        img_share = rootView.findViewById(R.id.img_share);
        refer_code = rootView.findViewById(R.id.refer_code);
        img_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyId();
            }
        });
        txt_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyId();
            }
        });
        btn_refer = rootView.findViewById(R.id.btn_refer);
        img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) requireActivity()).onClickStartShareApp(view);
            }
        });
        btn_refer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReferNow();
            }
        });
        progressDialog = new ProgressDialog(requireContext());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Getting Refer Data...");
        progressDialog.show();
        // The progress dialog is shown before the request, and getReferData dismisses it on every
        // path, including offline.
        getReferData();
        return rootView;
    }


    private void copyId() {
        ClipboardManager clipboard = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the id itself is copied; "Refer Code Copied" is the clip's label.
        ClipData clip = ClipData.newPlainText("Refer Code Copied", USER.getId());
        ((MainActivity) requireActivity()).toast("Refer Code Copied");
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Checks whether anyone has referred this user with a reward still pending. When the device is
     * offline, it only dismisses the progress dialog.
     */
    private void getReferData() {
        if (((MainActivity) requireActivity()).isOnline()) {
            Map<String, String> map = new HashMap<>();
            map.put("id", USER.getId());
            // The body is built from the map, giving a single "id" field.
            JSONObject object = new JSONObject(map);
            final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.rewards.example/has_refer_friend.php", object, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    progressDialog.dismiss();
                    try {
                        String msg = response.getString("msg");
                        // Any msg other than "yes" leaves the screen unchanged, with no dialog or
                        // message.
                        if (msg.equals("yes")) {
                            JSONObject re = response.getJSONObject("refer");
                            // The referrer's id is kept for the collect call, which posts it
                            // instead of this user's id.
                            String id = re.getString("id");
                            final AlertDialog.Builder b = new AlertDialog.Builder(requireContext());
                            b.setIcon(R.drawable.imoji_party);
                            b.setTitle("Congratulations!");
                            b.setMessage(re.getString("name") + " has refered you & You have earned about " + USER.getReferedForPoints() + " ponits.");
                            b.setPositiveButton("collect", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    StartAppAd.showAd(requireContext());
                                    // Points are claimed only through "collect"; closing the
                                    // dialog another way leaves the reward on the server.
                                    collectReferPoints(id);
                                }
                            });
                            b.create().show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    ((MainActivity) requireActivity()).toast(error.toString());
                }
            });
            ((MainActivity) requireActivity()).requestQueue.add(jsonObjectRequest);
        } else {
            progressDialog.dismiss();
        }
    }

    /**
     * Asks the server to update the referral record for the given referrer id, and credits points
     * locally only when msg is "success".
     */
    private void collectReferPoints(String id) {
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        JSONObject jsonObject = new JSONObject(map);
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.rewards.example/change_refer_friend.php", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String msg = response.getString("msg");
                    if (!msg.equals("success")) {
                        ((MainActivity) requireActivity()).toast("Facing problem to collect data from server....");
                    } else {
                        // Passes getReferEarnings() combined with getReferedForPoints() to
                        // addReferPoints, so the stored earnings and the reward are handed over
                        // together.
                        USER.addReferPoints(USER.getReferEarnings() + USER.getReferedForPoints());
                    }
                } catch (JSONException e) {
                    ((MainActivity) requireActivity()).toast(e.toString());

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ((MainActivity) requireActivity()).toast(error.toString());
            }
        });
        ((MainActivity) requireActivity()).requestQueue.add(jsonObjectRequest);
    }

    /**
     * Submits a friend's code: if it fails the length check, the request is not sent.
     */
    private void ReferNow() {
        String code = refer_code.getText().toString();
        // Codes must be 5 to 11 characters long. For example, "1234" and an empty field are
        // rejected, while "12345" is sent.
        if (code.length() < 5 || code.length() > 11) {
            refer_code.setError("Invalid Code!");
        } else {
            // Clears an error left by an earlier attempt before sending.
            refer_code.setError(null);
            Map<String, String> map = new HashMap<>();
            map.put("id", USER.getId());
            map.put("refered_id", code);
            JSONObject object = new JSONObject(map);
            final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.rewards.example/add_refer_friend.php", object, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        String msg = response.getString("msg");
                        // Only "added" counts as success; any other msg is shown as-is as the
                        // field's error.
                        if (msg.equals("added")) {
                            final AlertDialog.Builder b = new AlertDialog.Builder(requireContext());
                            b.setIcon(R.drawable.imoji_party);
                            b.setTitle("Congratulations!");
                            b.setMessage("Refer Code added successfully. You earned " + USER.getReferedByPoints() + " Points.");
                            b.setNeutralButton("ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            });
                            b.create().show();
                            // The credit is applied right after the dialog opens, so pressing "ok"
                            // does not affect the points.
                            USER.addReferPoints(USER.getReferedByPoints());
                        } else {
                            refer_code.setError(response.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("NAZ", e.toString());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and server errors are shown on the input field rather than as a
                    // toast.
                    refer_code.setError(error.toString());
                }
            });
            ((MainActivity) requireActivity()).requestQueue.add(jsonObjectRequest);
        }
    }
}
