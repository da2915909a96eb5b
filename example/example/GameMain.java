/*
 * Drives a scripted session against InnerSdkManager inside a Robolectric JUnit test. GameActivity
 * is every listener at once, and each success callback makes the next SDK call, from init through
 * login, role submission, payment and logout to recycle. The test thread only pumps the paused
 * main looper, and the test fails if the chain has not ended the run within its loop. Error
 * callbacks merely print, so any failure before payment stalls the chain and the test ends in its
 * Assert.fail.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.zenrotor.gamesdk.inner.InnerSdkManager;
import com.zenrotor.gamesdk.listener.OnInitSdkListener;
import com.zenrotor.gamesdk.listener.OnLoginListener;
import com.zenrotor.gamesdk.listener.OnLogoutListener;
import com.zenrotor.gamesdk.listener.OnPaymentListener;
import com.zenrotor.gamesdk.listener.SubmitRoleInfoCallBack;
import com.zenrotor.gamesdk.model.CustomPayParam;
import com.zenrotor.gamesdk.model.LoginErrorMsg;
import com.zenrotor.gamesdk.model.LogincallBack;
import com.zenrotor.gamesdk.model.PaymentCallbackInfo;
import com.zenrotor.gamesdk.model.PaymentErrorMsg;
import com.zenrotor.gamesdk.model.RoleInfo;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A game, run with Robolectric as its Android host: it inits the SDK, logs in, submits its role,
 * pays, logs out and ends with recycle(), which ends the process. Each callback starts the next step.
 */
@RunWith(RobolectricTestRunner.class)
public class GameMain {

    /**
     * Runs the test class in-process and prints each failure's stack trace. Whatever the result,
     * the process then exits with status 1, so a zero exit can only come from code that ends the
     * process during the test.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(GameMain.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(1);
    }

    @Test
    public void play() throws InterruptedException {
        // setup() takes the Activity through create, start and resume, so onCreate has already
        // called initSdk before the loop starts.
        Robolectric.buildActivity(GameActivity.class).setup();
        // Each pass runs everything queued on the paused main looper, then sleeps 10 ms so work on
        // other threads can post back; 3000 passes add up to at least 30 seconds of sleep.
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Assert.fail("the game did not reach recycle()");
    }

    public static class GameActivity extends Activity implements OnInitSdkListener, OnLoginListener,
            SubmitRoleInfoCallBack, OnPaymentListener, OnLogoutListener {
        /**
         * Taken once when the Activity is constructed, so every step uses this same singleton.
         */
        private final InnerSdkManager sdk = InnerSdkManager.getInstance();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            sdk.initSdk(this, this, false);
        }

        @Override
        public void initSuccess(String code, String msg) {
            System.out.println("initSuccess " + code + " " + msg);
            // The listeners are added only after init succeeds, and before showLogin, so the login
            // result has somewhere to go.
            sdk.addLoginListener(this);
            sdk.addLogoutListener(this);
            sdk.showLogin(false);
        }

        @Override
        public void initError(String code, String msg) {
            System.out.println("initError " + code + " " + msg);
        }

        @Override
        public void loginSuccess(LogincallBack callBack) {
            System.out.println("loginSuccess " + callBack.mem_id);
            // A fixed test role. Sending it with this Activity as the callback makes submitSuccess
            // the next step.
            RoleInfo role = new RoleInfo();
            role.role_id = "1001";
            role.role_name = "Knight";
            role.role_level = 7;
            role.server_id = "s1";
            sdk.setRole(role, this);
        }

        @Override
        public void loginError(LoginErrorMsg msg) {
            System.out.println("loginError " + msg.code + " " + msg.msg);
        }

        @Override
        public void submitSuccess() {
            System.out.println("submitSuccess");
            CustomPayParam order = new CustomPayParam();
            order.cp_order_id = "order-42";
            order.product_id = "gems60";
            order.product_name = "60 gems";
            order.product_price = 6f;
            sdk.showPay(order, this);
        }

        @Override
        public void submitFail(String msg) {
            System.out.println("submitFail " + msg);
        }

        @Override
        public void paymentSuccess(PaymentCallbackInfo info) {
            System.out.println("paymentSuccess " + info.msg);
            // Both payment outcomes lead to logout, so a failed payment still lets the run reach
            // recycle().
            sdk.logout();
        }

        @Override
        public void paymentError(PaymentErrorMsg msg) {
            System.out.println("paymentError " + msg.code + " " + msg.msg);
            sdk.logout();
        }

        @Override
        public void logoutSuccess(int type, String code, String msg) {
            System.out.println("logoutSuccess " + type + " " + msg + ", recycle()");
            sdk.recycle();
        }

        @Override
        public void logoutError(int type, String code, String msg) {
            System.out.println("logoutError " + type + " " + msg);
        }
    }
}
