package com.dorvaren.asked;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.dorvaren.asked.dto.member.LoginResultDTO;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.post.PostDTO;
import com.dorvaren.asked.network.NetworkManager;
import com.dorvaren.asked.network.RetroResponse;
import com.dorvaren.asked.network.manager.MemberManager;
import com.dorvaren.asked.network.manager.PostManager;
import com.dorvaren.asked.stub.Store;
import com.dorvaren.asked.stub.StubServer;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Call;
import retrofit2.Response;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run the app against the stand-in server (stubs/server) on port 80 of the
 * address where stubs/hosts points the app's QA API host and image host (127.0.0.1). Each test
 * class gets a fresh server; each test starts logged out with the QA server chosen, as the
 * server-choice popup's answer leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    protected static StubServer server;
    private static final AtomicInteger SEQUENCE = new AtomicInteger();
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

    /** Listens where the hosts file given to the JVM puts the app's QA API host, on its port 80. */
    @BeforeClass
    public static void startServer() throws IOException {
        server = new StubServer().start(InetAddress.getByName("test-lb.service-test.example"), 80);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * The app builds its notice-lookup client before its API client on every real start
     * (SplashActivity), and each build replaces the shared Retrofit client: both are built here
     * in that order, once per sandbox, so whichever test runs first leaves the same state.
     */
    @Before
    public void chooseTestServer() {
        AKApplication.clearData();
        AKApplication.setTestUrl(true);
        NetworkManager.getInstance(context(), "https://service.example");
        NetworkManager.getInstance(context());
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper, moving its clock on, until the condition holds: answers of the server
     * arrive on OkHttp's threads and reach the app through the main looper.
     */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!Boolean.TRUE.equals(condition.call())) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
    }

    /** Lets the app's pending work and animations run for the given time of its clock. */
    protected static void settle(long millis) {
        for (long passed = 0; passed < millis; passed += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Executes a call of the app's managers off the main thread, as its background paths do. */
    protected static <T> Response<RetroResponse<T>> execute(final Call<RetroResponse<T>> call) {
        Future<Response<RetroResponse<T>>> future = BACKGROUND.submit(new Callable<Response<RetroResponse<T>>>() {
            @Override
            public Response<RetroResponse<T>> call() throws Exception {
                return call.execute();
            }
        });
        try {
            return future.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The result of a call that the server must accept. */
    protected static <T> T result(Call<RetroResponse<T>> call) {
        Response<RetroResponse<T>> response = execute(call);
        if (!response.isSuccessful()) {
            try {
                throw new AssertionError("refused: " + response.errorBody().string());
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
        return response.body().getResult();
    }

    /** A new id unique in this run. */
    protected static String uniqueId(String prefix) {
        return prefix + SEQUENCE.incrementAndGet();
    }

    /**
     * Signs a member up through MemberManager with the fields SignupEmailActivity sends, then
     * logs it in as the app's login paths do.
     */
    protected static MemberDTO signUp(String name) {
        String signinId = uniqueId(name);
        Map<String, Object> fields = new HashMap<>();
        fields.put("signinId", signinId);
        fields.put("signinPw", "pass" + signinId);
        fields.put("name", name);
        fields.put("email", signinId + "@mail.example");
        fields.put("imageId", 0L);
        MemberDTO member = result(MemberManager.api(context()).signup(fields));
        return logIn(member.getSigninId(), member.getSigninPw());
    }

    /** Logs in by id and password: certification headers and current member, as the app does. */
    protected static MemberDTO logIn(String signinId, String signinPw) {
        LoginResultDTO login = result(MemberManager.api(context()).processLogin(signinId, signinPw));
        AKApplication.setCertificationId(login.getDto().getId());
        AKApplication.setCertificationPw(login.getDto().getSigninPw());
        AKApplication.setCurrentMember(login.getDto());
        return login.getDto();
    }

    /** Test-only: gives a member a balance of points, as nothing in the app may. */
    protected static void grantPoints(MemberDTO member, long points) {
        server.store.table("member").get(member.getId()).addProperty("point", points);
    }

    /**
     * The logged-in member asks another a question with the fields AskWriteActivity sends: free
     * (type 100) without points, paid (type 200) with them.
     */
    protected static PostDTO ask(MemberDTO answerer, String text, long points) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("ask", text);
        fields.put("registrant.id", AKApplication.getCurrentMember().getId());
        fields.put("answerRegistrant.id", answerer.getId());
        fields.put("point", points);
        fields.put("type", points > 0 ? 200 : 100);
        return result(PostManager.api(context()).insertPaidAskPost(fields));
    }

    /**
     * Hands the pushes that the server queued for this device's token to the app's messaging
     * service, as Firebase delivers them, and returns them. The app drops an id it has seen in
     * this JVM and each test class's server numbers notifications from 1, so pushes are delivered
     * from one test class only (notification/PushNotificationTest).
     */
    protected static List<RemoteMessage> deliverPushes() {
        List<RemoteMessage> messages = new ArrayList<>();
        Store.Table pushes = server.store.table("push");
        for (JsonObject push : pushes.where(p -> AKApplication.getDeviceToken().equals(Store.str(p, "deviceToken")))) {
            pushes.remove(Store.lng(push, "id"));
            Map<String, String> data = new HashMap<>();
            for (Map.Entry<String, JsonElement> field : push.getAsJsonObject("data").entrySet()) {
                data.put(field.getKey(), field.getValue().getAsString());
            }
            messages.add(new RemoteMessage(data));
            deliver(messages.get(messages.size() - 1));
        }
        return messages;
    }

    /** Hands one push to the app's messaging service (started as the system starts it). */
    protected static void deliver(RemoteMessage message) {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message);
        settle(100);
    }

    /** Creates, starts and resumes an activity with its intent. */
    protected static <A extends Activity> A launch(Class<A> activityClass, Intent intent) {
        ActivityController<A> controller = Robolectric.buildActivity(activityClass, intent).setup();
        return controller.get();
    }

    protected static <A extends Activity> A launch(Class<A> activityClass) {
        return launch(activityClass, new Intent(context(), activityClass));
    }

    /** Waits until the activity starts another one, and returns that intent. */
    protected static Intent nextStarted(final Activity activity) {
        final Intent[] started = new Intent[1];
        waitFor("an activity started by " + activity.getClass().getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** Waits until the activity starts the given screen, passing over others it starts first (e.g. the guide). */
    protected static Intent started(Activity activity, Class<? extends Activity> screen) {
        Intent intent;
        do {
            intent = nextStarted(activity);
        } while (!screen.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    /** Opens the activity that an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <A extends Activity> A follow(Intent intent) {
        try {
            return launch((Class<A>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands the result that a finished activity set to the one that started it for a result. */
    protected static void deliverResult(Activity caller, Intent started, Activity finished) {
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /**
     * Taps a view (and lets its work run). A MaterialRippleLayout hands its click listener and
     * its taps to its one child, so the child is clicked.
     */
    protected static void tap(View view) {
        if (view instanceof MaterialRippleLayout) {
            view = ((MaterialRippleLayout) view).getChildAt(0);
        }
        // A CompoundButton toggles itself on a click, with or without a click listener.
        if (!view.performClick() && !(view instanceof CompoundButton)) {
            throw new AssertionError("nothing answered a tap on " + view);
        }
        settle(100);
    }

    /** The texts that an activity shows, in layout order. */
    protected static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
