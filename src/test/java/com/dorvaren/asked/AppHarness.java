package com.dorvaren.asked;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.dorvaren.asked.activity.album.AlbumActivity;
import com.dorvaren.asked.activity.main.MainActivity;
import com.dorvaren.asked.dto.member.LoginResultDTO;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.post.PostDTO;
import com.dorvaren.asked.dto.qna.QuestionPostDTO;
import com.dorvaren.asked.network.NetworkManager;
import com.dorvaren.asked.network.RetroResponse;
import com.dorvaren.asked.network.manager.MemberManager;
import com.dorvaren.asked.network.manager.PaymentManager;
import com.dorvaren.asked.network.manager.PostManager;
import com.dorvaren.asked.network.manager.QnaManager;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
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

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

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
    /** The dispatcher of the API client, which all the app's calls but the notice lookup go through. */
    protected static Dispatcher CALLS;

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
     * Builds the notice-lookup client and the API client, once per sandbox, and takes the API
     * client's dispatcher, which the API client's getInstance leaves in the shared field.
     */
    @Before
    public void chooseTestServer() {
        AKApplication.clearData();
        AKApplication.setTestUrl(true);
        NetworkManager.getInstance(context(), "https://service.example");
        NetworkManager.getInstance(context());
        try {
            Field retrofit = NetworkManager.class.getDeclaredField("retrofit");
            retrofit.setAccessible(true);
            CALLS = ((OkHttpClient) ((Retrofit) retrofit.get(null)).callFactory()).dispatcher();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper, moving its clock on, until the condition holds: answers of the server
     * arrive on OkHttp's threads and reach the app through the main looper. Then waits for the
     * answers still on their way, which a screen may show after the one waited for.
     */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        poll(what, condition);
        poll("the server's answers", AppHarness::answered);
    }

    /** Whether the server has answered the app's calls and the answers have run on the main looper. */
    private static boolean answered() {
        return CALLS.runningCallsCount() == 0
                && shadowOf(Looper.getMainLooper()).isIdle();
    }

    private static void poll(String what, Callable<Boolean> condition) {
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

    /**
     * Lets the app's pending work and animations run for the given time of its clock, then waits
     * for the server's answers on their way, however busy the machine.
     */
    protected static void settle(long millis) {
        for (long passed = 0; passed < millis; passed += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        poll("the server's answers", AppHarness::answered);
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

    /** Makes the member the app's logged-in member again. */
    protected static MemberDTO as(MemberDTO member) {
        return logIn(member.getSigninId(), member.getSigninPw());
    }

    /** The app's logged-in member. */
    protected static MemberDTO me() {
        return AKApplication.getCurrentMember();
    }

    /** Test-only: gives a member a balance of points, as nothing in the app may. */
    protected static void grantPoints(MemberDTO member, long points) {
        server.store.table("member").get(member.getId()).addProperty("point", points);
    }

    /** The member's balance of points on the server. */
    protected static long balance(MemberDTO member) {
        return server.store.table("member").get(member.getId()).get("point").getAsLong();
    }

    /** Makes the current member take macaron questions of at least minPoint. */
    protected static void takeMacaronQuestions(long minPoint) {
        result(PaymentManager.api(context()).registerOrModifyPaymentQuestionSetting(me().getId(), 100, minPoint));
    }

    /**
     * The logged-in member asks another a question with the fields AskWriteActivity sends: free
     * (type 100) without points, paid (type 200) with them.
     */
    protected static PostDTO ask(MemberDTO answerer, String text, long points) {
        return ask(answerer, text, points > 0 ? 200 : 100, points);
    }

    /** Sends a question of the type (100..400) from the current member, as AskWriteActivity does. */
    protected static PostDTO ask(MemberDTO answerer, String text, int type, long point) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("ask", text);
        fields.put("registrant.id", me().getId());
        fields.put("answerRegistrant.id", answerer.getId());
        fields.put("point", point);
        fields.put("type", type);
        return result(PostManager.api(context()).insertPaidAskPost(fields));
    }

    /** Answers a question as the current member, as AnswerWriteActivity does. */
    protected static PostDTO answer(PostDTO question, String text) {
        return result(PostManager.api(context()).insertPaidAnswerPost(question.getId(), text, me().getId()));
    }

    /** The current member's open community question, as QnaWriteActivity sends it. */
    protected static QuestionPostDTO question(String title) {
        return question(title, title + " 내용");
    }

    protected static QuestionPostDTO question(String title, String contents) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("title", title);
        fields.put("contents", contents);
        fields.put("anonymous", true);
        fields.put("registrant.id", me().getId());
        fields.put("hashTag", "");
        return result(QnaManager.api(context()).registeQuestionPost(fields));
    }

    /** Whether the server holds that the member follows the friend. */
    protected static boolean follows(MemberDTO member, MemberDTO friend) {
        return server.store.table("follow").count(f -> Store.is(f, "memberId", member.getId())
                && Store.is(f, "friendId", friend.getId())) == 1;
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

    /** Pulls the list down, as a swipe does: the spinner shows and its refresh listener runs. */
    protected static void pullToRefresh(SwipeRefreshLayout swipe) {
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            swipe.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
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

    /** Opens SplashActivity with the intent and answers its server choice as a user would. */
    protected static SplashActivity startSplash(Intent intent) {
        SplashActivity splash = launch(SplashActivity.class, intent);
        answerPopup(splash, R.id.gaviaBtn);
        return splash;
    }

    /** The main screen of a member who has seen the guide popup before. */
    protected static MainActivity openMain() {
        AKApplication.setGuideView(context(), true);
        return launch(MainActivity.class);
    }

    /** The main screen turned to the following page. */
    protected static MainActivity followingPage() {
        MainActivity main = openMain();
        settle(500);
        tap(main.findViewById(R.id.friendTab));
        return main;
    }

    /** The screen's fragment of the class. */
    protected static <F extends Fragment> F fragment(FragmentActivity screen, Class<F> type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The list of the screen's fragment of the class. */
    protected static RecyclerView list(FragmentActivity screen, Class<? extends Fragment> page) {
        return fragment(screen, page).getView().findViewById(R.id.recycler);
    }

    /** The view of the list's row bound at the position, or null while there is none. */
    protected static View boundRow(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** Scrolls the list to the row and returns its view once bound and laid out. */
    protected static View row(final RecyclerView list, final int position) {
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.scrollToPosition(position);
        }
        waitFor("row " + position, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.findViewHolderForAdapterPosition(position) != null && !list.hasPendingAdapterUpdates()
                        && !list.isLayoutRequested();
            }
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of a TextView under the view, or null where there is no view. */
    protected static String text(View view, int id) {
        return view == null ? null : ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The text of a TextView of the activity. */
    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Puts the text into an EditText of the activity, as typing does. */
    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Waits until the activity's warning line shows the text. */
    protected static void waitForWarning(final Activity activity, final String text) {
        waitFor(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView warning = activity.findViewById(R.id.warningTxt);
                return warning.getVisibility() == View.VISIBLE && text.equals(warning.getText().toString());
            }
        });
    }

    /** The text of the latest toast the app showed. */
    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The first TextView under the view (itself included) that shows the text, or null. */
    protected static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Opens the popup that the activity started, taps the views of the given ids in it and hands
     * its result back to the activity.
     */
    protected static <A extends Activity> A answerPopup(Activity caller, int... ids) {
        Intent started = nextStarted(caller);
        A popup = follow(started);
        for (int id : ids) {
            tap(popup.findViewById(id));
        }
        deliverResult(caller, started, popup);
        return popup;
    }

    /** Opens the album that a screen started and waits for its grid of images. */
    protected static AlbumActivity openAlbum(Intent started) {
        AlbumActivity album = follow(started);
        RecyclerView grid = album.findViewById(R.id.recycler);
        waitFor("the album grid", () -> grid.getAdapter() != null && grid.findViewHolderForAdapterPosition(0) != null);
        return album;
    }

    /** Taps the images at these grid positions. */
    protected static void tapImages(AlbumActivity album, int... positions) {
        RecyclerView grid = album.findViewById(R.id.recycler);
        for (int position : positions) {
            tap(grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.totalArea));
        }
    }

    /** Picks images in the album the caller has just started and hands the selection back. */
    protected static void pickFromAlbum(Activity caller, int... positions) {
        Intent started = nextStarted(caller);
        AlbumActivity album = openAlbum(started);
        tapImages(album, positions);
        tap(album.findViewById(R.id.selectBtn));
        deliverResult(caller, started, album);
    }

    /**
     * With the camera and storage permissions granted, taps the screen's photo button and a
     * source (album or camera) in the dialog it shows, and returns the intent that opens.
     */
    protected static Intent choosePhotoSource(Activity screen, int button, int source) {
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        tap(screen.findViewById(button));
        tap(ShadowDialog.getLatestDialog().findViewById(source));
        return nextStarted(screen);
    }

    /** A small picture in the app's cache, as the album would hand it over. */
    protected static File picture(Activity activity) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Crops the picked image in the crop screen that the activity started, and hands it back. */
    protected static void crop(Activity caller) {
        Intent cropping = nextStarted(caller);
        Activity crop = follow(cropping);
        tap(withText(crop.getWindow().getDecorView(), caller.getString(R.string.btn_cut)));
        deliverResult(caller, cropping, crop);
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
