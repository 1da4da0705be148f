/*
 * Static login entry points over FIMManager for three modes: phone with auth code, guest, and
 * stored fast key. On success, each mode initialises DaoManager for the user's uid before calling
 * back. It then starts the websocket connection on a new thread and saves account, name and fast
 * key to Config. Guest and fast login also post NetEvent code 2 before the request, 6 on error and
 * 3 on success.
 */
package com.solrenor.lib.fim;

import com.solrenor.lib.FIMCallBack;
import com.solrenor.lib.FIMManager;
import com.solrenor.lib.FUIKitCallBack;
import com.solrenor.lib.data.UserData;
import com.solrenor.lib.db.DaoManager;
import com.solrenor.lib.event.NetEvent;
import com.solrenor.lib.http.api.been.UserBean;
import com.solrenor.lib.utils.Config;

import org.greenrobot.eventbus.EventBus;

public class FIMUIKitImpl {
    private static final String TAG = "FUIKit";

    public static final String KEY_ACCOUNT = "KEY_ACCOUNT";
    public static final String KEY_FNAME = "KEY_FNAME";
    public static final String KEY_ZONE = "KEY_ZONE";
    public static final String KEY_FAST_KEY = "KEY_FAST_KEY";


    public static void login(final String contry, final String phone, String authcode, final int accouttype, String fastKey,

                             final FUIKitCallBack callBack) {
        // Saved before the request, so the zone is stored even when login fails.
        Config.putString(KEY_ZONE, contry);
        FIMManager.getInstance()
                .login(contry, phone, authcode, accouttype, fastKey, new FIMCallBack() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        callBack.onError(TAG, errorCode, errorMsg);
                    }

                    @Override
                    public void onSuccess() {
                        // The per-user database is set up before the caller learns of success.
                        DaoManager.getInstance().init(UserData.INSTANCE.getUser().getUid());
                        callBack.onSuccess(UserData.INSTANCE.getUser());


                        //连接socket
                        asynConnectWebSocket();

                        // The saved values are written after the callback and after the socket
                        // thread starts.
                        Config.putString(KEY_ACCOUNT, UserData.INSTANCE.getUser().getPhonenum());
                        Config.putString(KEY_FNAME, UserData.INSTANCE.getUser().getFname());
                        Config.putString(KEY_FAST_KEY, UserData.INSTANCE.getFastKey());
                    }
                });
    }

    public static void guestLogin(final FUIKitCallBack callBack) {
        // Posted before the request is sent.
        EventBus.getDefault().post(NetEvent.getInstance(2));

        FIMManager.getInstance().guestLogin(new FIMCallBack() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                callBack.onError(TAG, errorCode, errorMsg);
                EventBus.getDefault().post(NetEvent.getInstance(6));
            }

            @Override
            public void onSuccess() {
                DaoManager.getInstance().init(UserData.INSTANCE.getUser().getUid());
                callBack.onSuccess(UserData.INSTANCE.getUser());


                //连接socket
                asynConnectWebSocket();
                Config.putString(KEY_ACCOUNT, UserData.INSTANCE.getUser().getPhonenum());
                Config.putString(KEY_FAST_KEY, UserData.INSTANCE.getFastKey());
                Config.putString(KEY_FNAME, UserData.INSTANCE.getUser().getFname());

                EventBus.getDefault().post(NetEvent.getInstance(3));
            }
        });
    }

    public static void fastLogin(String account, String fastKey, final FUIKitCallBack callBack) {

        EventBus.getDefault().post(NetEvent.getInstance(2));
        // If a user is cached, the callback succeeds at once from local data, before the server
        // answers. A later server error then also calls onError, so callers may receive both.
        // Without a cached user, it succeeds once the server answers.
        UserBean userBean = Config.getObject("USER_INFO", UserBean.class);
        if(null != userBean){
            UserData.INSTANCE.copy(userBean);
            // The fastKey passed in replaces whatever key the cached user held.
            UserData.INSTANCE.getUser().setFastkey(fastKey);
            DaoManager.getInstance().init(UserData.INSTANCE.getUser().getUid());
            callBack.onSuccess(UserData.INSTANCE.getUser());
        }

        FIMManager.getInstance().fastLogin(account, fastKey, new FIMCallBack() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                callBack.onError(TAG, errorCode, errorMsg);
                EventBus.getDefault().post(NetEvent.getInstance(6));
            }

            @Override
            public void onSuccess() {
                // Skips a second onSuccess when the cached path has already reported success.
                if (null == userBean) {
                    DaoManager.getInstance().init(UserData.INSTANCE.getUser().getUid());
                    callBack.onSuccess(UserData.INSTANCE.getUser());
                }
                //连接socket
                asynConnectWebSocket();
                Config.putString(KEY_ACCOUNT, UserData.INSTANCE.getUser().getPhonenum());
                Config.putString(KEY_FAST_KEY, UserData.INSTANCE.getFastKey());
                Config.putString(KEY_FNAME, UserData.INSTANCE.getUser().getFname());

                EventBus.getDefault().post(NetEvent.getInstance(3));
            }
        });
    }

    /**
     * Each call starts its own new thread for the connection.
     */
    public static void asynConnectWebSocket(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                FIMSockManager.getInstance().connectWebSocket();
            }
        }).start();
    }

}
