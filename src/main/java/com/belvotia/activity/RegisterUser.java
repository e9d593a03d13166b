/*
 * Builds the username/password registration page, validates input, sends the registration request
 * and, on success, saves the account and starts a real-name check. The constructor inflates the
 * page and wires its clicks to onClick. The register button shows a loading dialog, then login
 * runs checkUserInformation and sends the request on a worker thread. The worker posts its result
 * code to handler, which dismisses the loading dialog and either shows a toast or starts
 * HttpRealname.shareRealname. realnameHandler opens the name/ID form, whose submission reports
 * back to handler. The static realname fields are shared by every instance.
 */
package com.belvotia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvotia.bean.User;
import com.belvotia.biz.FatherBiz;
import com.belvotia.biz.UserDao;
import com.belvotia.floatwindow.net.HttpUtil;
import com.belvotia.util.Conet;
import com.belvotia.util.HttpRealname;
import com.belvotia.util.Util;

import java.io.IOException;
import java.util.HashMap;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterUser implements View.OnClickListener {
    private Dialog dialog;
    private UserDao userDao;
    private EditText etUserName, etPassWord;
    private Button registBtn;
    private CheckBox landing_remember_xieyi;
    /**
     * Filled from the response's "uid" key and used as the new User's id when registration
     * succeeds.
     */
    private String uid;// 用户uid
    private String userName;// 用户名
    private String passWord;// 密码
    private Activity mActivity;// 上下文
    private String nickname;
    private TextView landing_getback_xieyi, landing_phone_zhuche;
    private MainPagerActivityDialog mainDialog;
    private View view;
    /**
     * Holds the server's "msg" text for the handler's toast. It is not reset between attempts, so
     * a later reply without "msg" keeps the earlier text.
     */
    private String msgStr = "";

    /**
     * Every view is looked up by resource name through Util.getResID, so the layout must define
     * each of these ids or the matching field stays null.
     */
    public RegisterUser(Activity activity, MainPagerActivityDialog mainDialog) {
        this.mainDialog = mainDialog;
        mActivity = activity;
        userDao = new UserDao(mActivity);
        view = View.inflate(mActivity,
                Util.getResID(mActivity, "ledi_register_user", "layout"), null);
        etUserName = (EditText) view.findViewById(Util.getResID(mActivity,
                "register_name_edit", "id"));
        etPassWord = (EditText) view.findViewById(Util.getResID(mActivity,
                "register_password_edit", "id"));
        landing_remember_xieyi = (CheckBox) view.findViewById(Util.getResID(
                mActivity, "landing_remember_password", "id"));
        registBtn = (Button) view.findViewById(Util.getResID(mActivity,
                "register_btn", "id"));
        landing_getback_xieyi = (TextView) view.findViewById(Util.getResID(
                mActivity, "landing_getback_xieyi", "id"));
        landing_phone_zhuche = (TextView) view.findViewById(Util.getResID(
                mActivity, "landing_phone_zhuche", "id"));
        // All four views share this listener, and onClick tells them apart by comparing each view
        // id with an id resolved by name at click time.
        landing_phone_zhuche.setOnClickListener(this);
        registBtn.setOnClickListener(this);
        landing_getback_xieyi.setOnClickListener(this);
        landing_remember_xieyi.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == Util.getResID(mActivity, "register_btn", "id")) {
            // The loading dialog is shown before login so that each failed check in
            // checkUserInformation can dismiss it again.
            dialogShow();
            login();
        } else if (v.getId() == Util.getResID(mActivity,
                "landing_getback_xieyi", "id")) {
            AgreementDialog.onCreateInit(mActivity);
        } else if (v.getId() == Util.getResID(mActivity,
                "landing_phone_zhuche", "id")) {
            RegisterPhoneUser.onCreateInit(mActivity);
            // Opening phone registration replaces this page, so the host dialog is closed right
            // after.
            mainDialog.dismiss();
        }
    }

    public void login() {
        userName = etUserName.getText().toString().trim();
        passWord = etPassWord.getText().toString().trim();
        nickname = userName; // the page has no nickname field: the name is the nickname
        // The request is sent only when every field check passes and Util.checkInter returns
        // false. Otherwise control goes to the else branch, which closes the loading dialog.
        if (checkUserInformation() && !Util.checkInter(mActivity, false)) {
            // The network call runs off the calling thread, and its outcome is handed back only
            // through handler.
            new Thread() {
                public void run() {
                    super.run();
                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("g", "r");
                    data.put("gid", Conet.gid);
                    data.put("username", userName);
                    data.put("password", passWord);
                    data.put("qid", Conet.qid);
                    data.put("imei", Conet.imei);
                    try {
                        // Util.SplitJointStr joins the parameter map into a request string,
                        // FatherBiz.getString sends it, and FatherBiz.getResult turns the reply
                        // into a numeric code.
                        String str = Util.SplitJointStr(data);
                        String strResult = FatherBiz.getString(str, false);
                        System.out.println("注册接口： " + strResult);
                        int result = FatherBiz.getResult(strResult);
                        try {
                            JSONObject obj = new JSONObject(strResult);
                            if (obj.has("msg")) {
                                msgStr = obj.getString("msg");
                                // Any "msg" key overrides the parsed code with 1. A reply with
                                // code 0 plus a message therefore becomes result 1, and the
                                // handler toasts the message instead of finishing registration.
                                result = 1;
                            }
                            if (obj.has("uid")) {
                                uid = obj.getString("uid");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Only on result 0 is the account stored: saved as a User, its last-use
                        // time updated in userDao, and set as Conet.user.
                        if (result == 0) {
                            User user = new User(uid, userName, passWord, "", 1,
                                    0, 1, "", 0);
                            Util.saveUserInfor(user, mActivity);
                            Util.updataUserLastTime(mActivity, userDao,
                                    userName, 1);
                            Conet.user = user;

                            // newUserIndex=1 goes into the host's shared data preferences. The
                            // credentials and isRemember=true go into its user preferences so they
                            // can be filled in later.
                            SharedPreferences.Editor editor = MainPagerActivityDialog.pfData
                                    .edit();
                            editor.putInt("newUserIndex", 1);
                            editor.commit();

                            SharedPreferences.Editor editoruser = MainPagerActivityDialog.pfUser
                                    .edit();
                            editoruser.putString("userName", userName);
                            editoruser.putString("passWord", passWord);
                            editoruser.putBoolean("isRemember", true);
                            editoruser.commit();

                            // The raw reply is saved as well, through a separate overload of
                            // Util.saveUserInfor.
                            Util.saveUserInfor(strResult);
                        }
                        // what=0 marks a registration reply, arg1 carries the result code, and obj
                        // carries the message text.
                        Message msg = new Message();
                        msg.arg1 = result;
                        msg.obj = msgStr;
                        msg.what = 0;
                        handler.sendMessage(msg);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } else {
            dialogDismiss();
        }
    }

    /**
     * Handles registration replies and real-name check results. It is bound to the looper of the
     * thread that builds this object, and it dismisses the loading dialog for every message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dialogDismiss();
            // arg1 == -1 is checked before what, so any message with that arg1 shows the network
            // error, including the real-name codes below.
            if (msg.arg1 == -1) {
                showToask("网络连接异常");
            } else {
                switch (msg.what) {
                    case 0:
                        switch (msg.arg1) {
                            case -1:
                                showToask(msg.obj.toString());
                                break;
                            case 0:
                                // After a successful registration the real-name flow starts, with
                                // realnameHandler receiving its outcome. A separate thread also
                                // posts the account details plus Conet.ip_imei to Conet.AccountUrl
                                // and silently ignores any failure.
                                HttpRealname.shareRealname(mActivity, realnameHandler);
                                new Thread() {
                                    public void run() {
                                        super.run();
                                        try {
                                            NameValuePair _pair[] = {
                                                    new NameValuePair("g", "r"),
                                                    new NameValuePair("gid",
                                                            Conet.gid),
                                                    new NameValuePair(
                                                            "username",
                                                            userName),
                                                    new NameValuePair(
                                                            "password",
                                                            passWord),
                                                    new NameValuePair("qid",
                                                            Conet.qid),
                                                    new NameValuePair("imei",
                                                            Conet.imei),
                                                    new NameValuePair("ip",
                                                            Conet.ip_imei), };
                                            HttpUtil.getData(
                                                    Conet.AccountUrl, _pair);
                                        } catch (Exception e) {
                                        }
                                    }
                                }.start();
                                // The host dialog is closed once registration succeeds. The null
                                // check allows construction without one.
                                if (mainDialog != null) {
                                    mainDialog.dismiss();
                                }
                                break;
                            case 1:
                                // Result 1 comes either from the server code or from a "msg" key,
                                // and it shows that message.
                                showToask(msg.obj.toString());
                                break;
                            default:
                                break;
                        }
                        break;
                    case 1:
                        switch (msg.arg1) {
                            case -1:
                                showToask("网络连接异常");
                                break;
                            default:
                                break;
                        }
                        break;

                    // 1103 and 1104 arrive here because the real-name form passes this handler,
                    // not realnameHandler, to HttpRealname.checkRealNameInformation.
                    case 1103:
                        showToask("身份证号码验证失败，请从新尝试！");
                        break;
                    case 1104:
                        // On 1104 the real-name form built in realnameHandler is closed, and phone
                        // binding opens for the new user name.
                        realnameDialog.dismiss();
                        BindPhoneDeclare.onCreateInitBindPhone(mActivity, userName);
                        break;
                    default:
                        break;
                }
            }
        }
    };
    /**
     * Static, so one real-name dialog is shared by every instance. It is assigned only in
     * realnameHandler's case 1101.
     */
    private static Dialog realnameDialog;
    /**
     * Receives the outcome of HttpRealname.shareRealname: 1101 asks for real-name input, 1102 goes
     * straight to phone binding, and 1103 reports a failed ID check.
     */
    Handler realnameHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1101:
                    realnameDialog = new Dialog(
                            mActivity,
                            Util.getResID(mActivity, "ledi_myDialogTheme",
                                    "style"));
                    realnameDialog.setContentView(Util.getResID(mActivity,
                            "ledi_pay_realname", "layout"));
                    LinearLayout look = (LinearLayout) realnameDialog
                            .findViewById(Util.getResID(mActivity,
                                    "realname_look", "id"));
                    // The form reuses a layout from the payment flow. The "realname_look" section
                    // is hidden and the second confirm button is made visible.
                    look.setVisibility(View.GONE);

                    Button realname_yes = (Button) realnameDialog
                            .findViewById(Util.getResID(mActivity,
                                    "pay_realname_yes2", "id"));
                    realname_yes.setVisibility(View.VISIBLE);

                    final EditText realname_name = (EditText) realnameDialog
                            .findViewById(Util.getResID(mActivity,
                                    "pay_realname", "id"));
                    final EditText realname_name2 = (EditText) realnameDialog
                            .findViewById(Util.getResID(mActivity,
                                    "pay_realname2", "id"));

                    // Touching outside cannot close the form, so it closes only through handler's
                    // 1104 path.
                    realnameDialog.setCanceledOnTouchOutside(false);
                    mListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (v.getId() == Util.getResID(mActivity,
                                    "pay_realname_yes2", "id")) {
                                realname_name_pay = realname_name.getText()
                                        .toString().trim();
                                realname_name2_pay = realname_name2.getText()
                                        .toString().trim();
                                // Both trimmed fields are sent unchecked, and the result is
                                // delivered to handler.
                                HttpRealname.checkRealNameInformation(
                                        mActivity, realname_name_pay,
                                        realname_name2_pay, handler);
                            }
                        }
                    };
                    realname_yes.setOnClickListener(mListener);
                    realnameDialog.show();
                    break;
                case 1102:
                    BindPhoneDeclare.onCreateInitBindPhone(mActivity, userName);
                    break;
                case 1103:
                    showToask("身份证号码验证失败，请从新尝试！");
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Static fields shared across instances, so the last form opened owns them.
     */
    private static View.OnClickListener mListener;
    private static String realname_name_pay;
    private static String realname_name2_pay;

    /**
     * 检测用户输入信息是否合法
     */
    public boolean checkUserInformation() {
        // Checks run in order, and only the first failure shows its toast. For example, name
        // "abc123" with password "abc123" passes the empty and name-format checks, then stops at
        // the equality check and returns false.
        if (TextUtils.isEmpty(userName)) {
            dialogDismiss();
            showToask("用户名不能为空");
        } else if (TextUtils.isEmpty(passWord)) {
            dialogDismiss();
            showToask("密码不能为空");
        } else if (!Util.checkUserName(userName)) {
            dialogDismiss();
            showToask("用户名格式不正确");
        } else if (passWord.equals(userName)) {
            dialogDismiss();
            showToask("用户名与密码不能一致");
        } else if (passWord.length() < 6) {
            dialogDismiss();
            showToask("密码长度必须大于6位");
        } else if (!Util.checkPassWord(passWord)) {
            dialogDismiss();
            showToask("密码长度必须大于6位,小于20位");
        } else if (!landing_remember_xieyi.isChecked()) {
            dialogDismiss();
            showToask("请选中用户协议");
        } else if (Conet.userWay == 0
                && nickname.equals("")) {
            dialogDismiss();
            showToask("请输入昵称,或随机生成昵称");
        } else {
            return true;
        }
        return false;
    }

    /**
     * 信息提示
     */
    private void showToask(String str) {
        Toast.makeText(mActivity, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * Each call builds a new loading Dialog and overwrites the field, so dialogDismiss reaches
     * only the most recent one.
     */
    public void dialogShow() {
        dialog = new Dialog(
                mActivity,
                Util.getResID(mActivity, "ledi_myDialogTheme", "style"));
        dialog.setContentView(Util.getResID(mActivity, "ledi_load_dialog",
                "layout"));
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        dialog.show();
    }

    public void dialogDismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Returns the inflated page so the host dialog can embed it.
     */
    public View getView() {
        return view;
    }
}
