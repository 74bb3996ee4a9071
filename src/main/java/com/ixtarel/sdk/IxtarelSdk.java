/*
 * Holds the process-wide SDK state and runs every network call behind the offer wall and survey
 * wall screens. init stores the host's application context, credentials and default colours, starts
 * analytics, then fires two background requests: one caches the device's external IP and one marks
 * whether the user is registered for surveys. Later fetch methods each run one request in an
 * AsyncTask and hand the result to an ApiCallback on the main thread, giving an empty array, empty
 * string or null when the request fails. The default SharedPreferences act as the shared cache: the
 * external IP (valid six hours), a postal-code pattern, the survey registration flag and the survey
 * providers list (valid seven days).
 */
package com.ixtarel.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.ixtarel.sdk.entities.ClaimForm;
import com.ixtarel.sdk.entities.ClaimResponse;
import com.ixtarel.sdk.entities.ExternalIpResponse;
import com.ixtarel.sdk.entities.IxtarelClaim;
import com.ixtarel.sdk.entities.IxtarelClick;
import com.ixtarel.sdk.entities.IxtarelOffer;
import com.ixtarel.sdk.entities.IxtarelPendingClaim;
import com.ixtarel.sdk.entities.IxtarelSurvey;
import com.ixtarel.sdk.entities.IxtarelSurveysProvider;
import com.ixtarel.sdk.entities.IxtarelUser;
import com.ixtarel.sdk.network.ApiCallback;
import com.ixtarel.sdk.network.InvalidIpException;
import com.ixtarel.sdk.network.IxtarelApiClient;
import com.ixtarel.ixtarel_app.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Main class of the SDK, used as a single shared instance.
 */
public class IxtarelSdk {

    /**
     * Each category constant is a comma-separated list sent unchanged as the category argument of
     * getOffersByCategory, so one request can cover several offer types.
     */
    public static final String OFFERS_CATEGORY = "signups,quizz,trial,purchase,social,gambling";
    public static final String MOBILE_APPS_CATEGORY = "androidapps";
    public static final String SURVEYS_CATEGORY = "dailysurveys,surveys";

    private static final String TAG = IxtarelSdk.class.getSimpleName();

    private static final String LOG_DESTROY = "Destroy IxtarelSdk";
    private static final String LOG_INIT_CONFIG = "Initialize IxtarelSdk with configuration";
    private static final String WARNING_RE_INIT_CONFIG = "Try to initialize IxtarelSdk which had already been initialized before. To re-init IxtarelSdk with new configuration call IxtarelSdk.destroy() at first.";
    private static final String ERROR_INIT_CONFIG_WITH_NULL = "IxtarelSdk configuration can not be initialized with null values";

    /**
     * Only the first URL is the Retrofit base; the IP and panelist URLs are passed whole to the
     * client methods as full request URLs, so they are not resolved against that base. The system
     * property ixtarel.service (such as http://localhost:8089) points all three at one other host.
     */
    private static final String IXTAREL_SERVICE = System.getProperty("ixtarel.service");
    private static final String IXTAREL_API_PATH = IXTAREL_SERVICE != null ? IXTAREL_SERVICE + "/v2/" : "https://api.offerwall.example/v2/";
    private static final String IXTAREL_IP_SERVICE_PATH = IXTAREL_SERVICE != null ? IXTAREL_SERVICE + "/ipsrv" : "https://wall.offerwall.example/ipsrv";
    private static final String IXTAREL_SURVEY_WALL_REGISTER_PATH = IXTAREL_SERVICE != null ? IXTAREL_SERVICE + "/api/panelist" : "https://surveywall.offerwall.example/api/panelist";

    /**
     * These keys all live in the app's default SharedPreferences, which destroy does not clear, so
     * cached values survive a destroy and init cycle.
     */
    private static final String IXTAREL_USER_REGISTERED_PREF = "IXTAREL_USER_REGISTERED_PREF";
    private static final String POSTAL_CODE_REGEX_PREF_KEY = "POSTA_CODE_REGEX_PREF_KEY";
    private static final String EXTERNAL_IP_PREF_KEY = "EXTERNAL_IP_PREF_KEY";
    private static final String EXTERNAL_IP_DATE_PREF_KEY = "EXTERNAL_IP_DATE_PREF_KEY";
    /**
     * 6 * 60 * 60 = 21600 seconds; isExternalIpValid compares the cached IP's age in seconds
     * against this.
     */
    private static final long IP_EXPIRATION_TIME_IN_SECONDS = 6 * 60 * 60;
    private static final String FLURRY = "YOUR_FLURRY_API_KEY";

    private static final String SURVEYS_REQUEST_RESPONSE_PREF_KEY = "SURVEYS_REQUEST_RESPONSE_PREF_KEY";
    private static final String SURVEYS_REQUEST_DATE_PREF_KEY = "SURVEYS_REQUEST_DATE_PREF_KEY";
    /**
     * 60 * 60 * 24 * 7 = 604800 seconds, the lifetime of the cached survey providers list checked
     * by isSurveyProvidersOutdated.
     */
    private static final long SURVEYS_REQUEST_EXPIRATION_TIME = 60 * 60 * 24 * 7;

    /**
     * volatile makes the fully built instance visible to other threads in the double-checked
     * locking of getInstance.
     */
    private static volatile IxtarelSdk instance;

    /**
     * Double-checked locking: the unsynchronized null test skips the lock once the instance
     * exists, and the second test inside the lock stops two threads that both saw null from each
     * building an instance.
     */
    public static IxtarelSdk getInstance() {
        Log.d(TAG, "getInstance");
        if (instance == null) {
            synchronized (IxtarelSdk.class) {
                if (instance == null) {
                    instance = new IxtarelSdk();
                }
            }
        }
        return instance;
    }

    /**
     * context doubles as the initialised flag: isInited tests it for null, and destroy resets it.
     */
    private Context context;
    private SharedPreferences prefs;

    private final IxtarelApiClient apiClient;
    private String mApiKey;
    private String mApiSecret;
    private String mSubId;
    private String mSubId2;
    private WanGender mGender;
    private Integer mAge;
    private String advertisingId;
    private String deviceLocale;
    /**
     * -1 until init replaces both colours with the defaults from the colour resources.
     */
    private int mPrimaryColor = -1;
    private int mConfirmButtonColor = -1;
    /**
     * Filled from the application context in init and sent as the package value in every analytics
     * parameter map; destroy leaves it in place.
     */
    private String mAppPackageName = "";

    /**
     * Builds the Retrofit client once per instance with 30-second connect and read timeouts and a
     * scalars converter for the plain-string answers, then a Gson converter; it needs no
     * context, so getInstance can run before init.
     */
    protected IxtarelSdk() {
        Log.d("IXTAREL", "IxtarelSdk");

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(IXTAREL_API_PATH)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
        apiClient = retrofit.create(IxtarelApiClient.class);
    }

    /**
     * A null context or apiKey throws IllegalArgumentException, while apiSecret and subId may be
     * null. A second call while initialised only logs a warning and keeps the old configuration;
     * call destroy first to apply new values.
     */
    public synchronized void init(Context context, String apiKey, String apiSecret, String subId) {
        if (context == null || apiKey == null) {
            throw new IllegalArgumentException(ERROR_INIT_CONFIG_WITH_NULL);
        }
        if (!isInited()) {
            Log.d(TAG, LOG_INIT_CONFIG);

            // Fields are set in this order because the next steps read them: the colour defaults
            // need context, and the analytics parameters read the package name, key, sub id and
            // prefs.
            mAppPackageName = context.getApplicationContext().getPackageName();
            this.context = context.getApplicationContext();
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
            mApiKey = apiKey;
            mApiSecret = apiSecret;
            mSubId = subId;

            setDefaultPrimaryColor();
            setDefaultConfirmButtonColor();

            assembleFlurry();

            // A failure reading the locale is only logged, leaving deviceLocale null instead of
            // aborting init.
            try {
                deviceLocale = this.context.getResources().getConfiguration().locale.toString();
            } catch (Exception e) {
                IxtarelLog.e(e.getMessage());
            }
            // Both requests run in the background and are not awaited, so init returns before the
            // IP cache and registration flag are written.
            getExternalIpConfigFromNetwork();
            getUserInfo();
        } else {
            Log.w(TAG, WARNING_RE_INIT_CONFIG);
        }
    }

    /**
     * True from a successful init until destroy, since only those two methods assign context.
     */
    public boolean isInited() {
        return context != null;
    }

    /**
     * Does nothing before init, because the activity is started with the stored context.
     */
    public void showOfferWall() {
        if (isInited()) {
            OfferWallActivity.startActivity(context);
        }
    }

    /**
     * Registered users go straight to the survey list. Others get the welcome screen first, with
     * the flag read from prefs and written by getUserInfo or setIxtarelUserRegisteredForSurveys.
     */
    public void showSurveysOfferWall() {
        if (isInited()) {
            if (isIxtarelUserRegisteredForSurveys()) {
                SurveysOfferWallActivity.startActivity(context);
            } else {
                SurveysWelcomeActivity.startActivity(context);
            }
        }
    }

    /**
     * Warms the IP cache at init so later fetches can skip their own IP request while the cache is
     * under six hours old. A null body makes saveExternalIp throw, which lands in the catch and is
     * only reported to analytics.
     */
    private void getExternalIpConfigFromNetwork() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Call<ExternalIpResponse> call = apiClient.getExternalIp(IXTAREL_IP_SERVICE_PATH);
                    Response<ExternalIpResponse> response = call.execute();
                    saveExternalIp(response.body());
                } catch (Exception e) {
                    FlurryAgent.onError("getExternalIpConfigFromNetwork", "request error", e, getFlurryDefaultParams());
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
            }
        }.execute();
    }

    /**
     * Asks the server for the user tied to the key, secret and sub id. saveIxtarelUser sets the
     * survey registration flag only for a returned user with a positive sub id and never clears
     * it.
     */
    private void getUserInfo() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Call<IxtarelUser> call = apiClient.getUserInfo(mApiKey, mApiSecret, mSubId);
                    Response<IxtarelUser> response = call.execute();
                    saveIxtarelUser(response.body());
                } catch (Exception e) {
                    FlurryAgent.onError("getUserInfo", "request error", e, getFlurryDefaultParams());
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
            }
        }.execute();
    }

    /**
     * Clears the context, credentials and user attributes so isInited turns false and init can run
     * again. The prefs reference, colours, package name and every cached preference value are
     * kept.
     */
    public void destroy() {
        if (isInited()) {
            Log.d(TAG, LOG_DESTROY);
        }

        context = null;
        mApiKey = null;
        mApiSecret = null;
        mSubId = null;
        mSubId2 = null;
        mGender = null;
        mAge = null;
        advertisingId = null;
        deviceLocale = null;
    }

    /**
     * These package-private getters return null after destroy or before init.
     */
    String getApiKey() {
        return mApiKey;
    }

    String getApiSecret() {
        return mApiSecret;
    }

    String getSubId() {
        return mSubId;
    }

    String getDeviceLocale() {
        return deviceLocale;
    }

    String getAdvertisingId() {
        return advertisingId;
    }

    /**
     * Reads the colour from the resources through the context, so this can only run after init has
     * stored it.
     */
    private void setDefaultPrimaryColor() {
        mPrimaryColor = ContextCompat.getColor(context, R.color.ixtarel_primary_color);
    }

    private void setDefaultConfirmButtonColor() {
        mConfirmButtonColor = ContextCompat.getColor(context, R.color.confirm_button_color);
    }

    public WanGender getGender() {
        return mGender;
    }

    public void setGender(WanGender gender) {
        this.mGender = gender;
    }

    /**
     * WanGender.valueOf needs the exact constant name and throws IllegalArgumentException for any
     * other string.
     */
    public void setGender(String gender) {
        this.mGender = WanGender.valueOf(gender);
    }

    public Integer getAge() {
        return mAge;
    }

    public void setAge(Integer age) {
        this.mAge = age;
    }

    /**
     * Integer.valueOf throws NumberFormatException for non-numeric text, leaving the previous age
     * in place.
     */
    public void setAge(String age) {
        this.mAge = Integer.valueOf(age);
    }

    public String getSubId2() {
        return mSubId2;
    }

    public void setSubId2(String mSubId2) {
        this.mSubId2 = mSubId2;
    }

    /**
     * Starts from the default colour and keeps it if the resource lookup throws, so a bad id
     * resets the colour to the default and does not keep an earlier custom colour. The default
     * lookup uses the stored context, so call this after init.
     */
    public void setPrimaryColor(int colorResourceId) {
        int color = ContextCompat.getColor(context, R.color.ixtarel_primary_color);
        try {
            color = ContextCompat.getColor(context, colorResourceId);
        } catch (Exception e) {
            IxtarelLog.e("Invalid color resource id");
        }
        mPrimaryColor = color;
    }

    /**
     * Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB"; unparsable text falls back
     * to the default primary colour instead of keeping the previous one.
     */
    public void setPrimaryColor(String colorHexValue) {
        int color = ContextCompat.getColor(context, R.color.ixtarel_primary_color);
        try {
            color = Color.parseColor(colorHexValue);
        } catch (Exception e) {
            IxtarelLog.e("Invalid HEX color value");
        }
        mPrimaryColor = color;
    }

    /**
     * Same fallback as the primary-colour setters: a failed lookup gives the default
     * confirm-button colour.
     */
    public void setConfirmButtonColor(int colorResourceId) {
        int color = ContextCompat.getColor(context, R.color.confirm_button_color);
        try {
            color = ContextCompat.getColor(context, colorResourceId);
        } catch (Exception e) {
            IxtarelLog.e("Invalid color resource id");
        }
        mConfirmButtonColor = color;
    }

    public void setConfirmButtonColor(String colorHexValue) {
        int color = ContextCompat.getColor(context, R.color.confirm_button_color);
        try {
            color = Color.parseColor(colorHexValue);
        } catch (Exception e) {
            IxtarelLog.e("Invalid HEX color value");
        }
        mConfirmButtonColor = color;
    }

    public int getmPrimaryColor() {
        return mPrimaryColor;
    }

    public int getmConfirmButtonColor() {
        return mConfirmButtonColor;
    }

    /**
     * Fetches offers for one category string, such as OFFERS_CATEGORY, on a worker thread and
     * delivers them on the main thread. The callback always runs: it gets an empty array when the
     * IP or offer request fails or returns no body.
     */
    protected void getOffersByCategory(final String category, final ApiCallback<IxtarelOffer[]> callback) {
        IxtarelLog.i("Getting offers...");
        new AsyncTask<Void, Void, Void>() {
            // Written in doInBackground and read in onPostExecute; AsyncTask runs these one after
            // the other, so no extra locking is needed.
            IxtarelOffer[] offers = new IxtarelOffer[0];

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // Reuses the cached IP while it is under six hours old; otherwise fetches a
                    // new one first. If that response has no body, getIp throws, the offers
                    // request is skipped and the callback gets the empty array.
                    String ip = prefs.getString(EXTERNAL_IP_PREF_KEY, "");
                    if (!isExternalIpValid()) {
                        Call<ExternalIpResponse> call = apiClient.getExternalIp(IXTAREL_IP_SERVICE_PATH);
                        Response<ExternalIpResponse> response = call.execute();
                        ip = response.body().getIp();
                        saveExternalIp(response.body());
                    }

                    // A null age is sent as an empty string instead of "null"; the last two
                    // arguments fix the platform and the source as the SDK offer wall.
                    Call<IxtarelOffer[]> offersCall = apiClient.getOffers(mApiKey, mApiSecret, mSubId, mAge != null ? String.valueOf(mAge) : "", category, ip, "android", "sdk-offerwall");
                    Response<IxtarelOffer[]> offersResponse = offersCall.execute();

                    if (offersResponse != null && offersResponse.body() != null) {
                        offers = offersResponse.body();
                    }
                } catch (Exception e) {
                    // Adds the category to the usual analytics parameters so a failed request can
                    // be told apart by the category asked for.
                    Map<String, String> params = getFlurryDefaultParams();
                    params.put("category", category);
                    FlurryAgent.onError("getOffersByCategory", "request error", e, params);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                callback.onResponse(offers);
            }
        }.execute();
    }

    /**
     * Expects at least eight answers and reads indexes 0 to 7 before any background work, so a
     * shorter array throws here on the caller's thread. Extra entries are ignored. The map is
     * built before the task starts and is captured by it.
     */
    protected void sendSurveyProfileAnswers(final String[] answers, final ApiCallback<String> callback) {
        IxtarelLog.i("sendSurveyProfileAnswers...");
        Map<String, String> params = new HashMap<>();
        params.put("api_key", mApiKey);
        params.put("api_secret", mApiSecret);
        params.put("user_id", mSubId);
        params.put("answers[0]", answers[0]);
        params.put("answers[1]", answers[1]);
        params.put("answers[2]", answers[2]);
        params.put("answers[3]", answers[3]);
        params.put("answers[4]", answers[4]);
        params.put("answers[5]", answers[5]);
        params.put("answers[6]", answers[6]);
        params.put("answers[7]", answers[7]);

        new AsyncTask<Void, Void, Void>() {
            // Stays empty on an exception; a response without a body sets it to null, so the
            // callback can get either value.
            String responseBody = "";

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    Call<String> profileRequest = apiClient.sendSurveyProfileAnswers(IXTAREL_SURVEY_WALL_REGISTER_PATH, params);
                    Response<String> result = profileRequest.execute();
                    responseBody = result.body();
                } catch (Exception e) {
                    FlurryAgent.onError("sendSurveyProfileAnswers", "request error", e, getFlurryDefaultParams());
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                callback.onResponse(responseBody);
            }
        }.execute();
    }

    /**
     * Serves the cached providers list at once, on the caller's thread, while it is fresh, and
     * otherwise fetches it in the background and answers on the main thread. A failed fetch gives
     * an empty array and leaves the old cache untouched.
     */
    protected void getSurveysProviders(final ApiCallback<IxtarelSurveysProvider[]> callback) {
        if (isSurveyProvidersOutdated()) {
            IxtarelLog.i("Getting surveys providers...");
            new AsyncTask<Void, Void, Void>() {
                IxtarelSurveysProvider[] providers = new IxtarelSurveysProvider[0];

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        Call<IxtarelSurveysProvider[]> providersCall = apiClient.getSurveysProviders(mApiKey, mApiSecret);
                        Response<IxtarelSurveysProvider[]> providersResponse = providersCall.execute();

                        if (providersResponse != null && providersResponse.body() != null) {
                            providers = providersResponse.body();
                            // Only a non-null body is cached, and caching it restarts the
                            // seven-day lifetime.
                            updateSurveyProvidersInPrefs(providers);
                        }
                    } catch (Exception e) {
                        FlurryAgent.onError("getSurveysProviders", "request error", e, getFlurryDefaultParams());
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    callback.onResponse(providers);
                }
            }.execute();
        } else {
            callback.onResponse(getSurveysProvidersFromPrefs());
        }
    }

    /**
     * Outdated when prefs are not set yet, no list is cached, no fetch time is stored, or the last
     * fetch is at least 604800 seconds old. Example: a fetch eight days ago gives 691200 seconds,
     * so a new request is made.
     */
    private boolean isSurveyProvidersOutdated() {
        if (prefs != null) {
            String providers = prefs.getString(SURVEYS_REQUEST_RESPONSE_PREF_KEY, "");
            if (TextUtils.isEmpty(providers)) return true;

            long requestDate = prefs.getLong(SURVEYS_REQUEST_DATE_PREF_KEY, 0l);
            if (requestDate == 0) return true;

            long now = System.currentTimeMillis();
            // The stored time is in milliseconds, so the difference is divided by 1000 before it
            // is compared with a limit given in seconds.
            long timeSinceLastFetch = (now - requestDate) / 1000;
            if (timeSinceLastFetch >= SURVEYS_REQUEST_EXPIRATION_TIME) return true;
        } else {
            return true;
        }

        return false;
    }

    /**
     * Stores the array as JSON along with the current time in milliseconds; the two values are
     * written in separate edits.
     */
    private void updateSurveyProvidersInPrefs(IxtarelSurveysProvider[] providers) {
        Gson gson = new Gson();
        String json = gson.toJson(providers);
        prefs.edit().putString(SURVEYS_REQUEST_RESPONSE_PREF_KEY, json).commit();
        prefs.edit().putLong(SURVEYS_REQUEST_DATE_PREF_KEY, System.currentTimeMillis()).apply();
    }

    /**
     * Turns the cached JSON back into an array; any parse error is swallowed and yields the empty
     * array set up before the try.
     */
    private IxtarelSurveysProvider[] getSurveysProvidersFromPrefs() {
        IxtarelSurveysProvider[] providers = new IxtarelSurveysProvider[0];
        try {
            Gson gson = new Gson();
            String json = prefs.getString(SURVEYS_REQUEST_RESPONSE_PREF_KEY, "");
            providers = gson.fromJson(json, IxtarelSurveysProvider[].class);
        } catch (Exception e) {
        }
        return providers;
    }

    /**
     * Same IP-refresh and fallback flow as getOffersByCategory, limited to one provider key;
     * failures yield an empty survey array.
     */
    protected void getSurveysByProvider(final String providerKey, final ApiCallback<IxtarelSurvey[]> callback) {
        IxtarelLog.i("Getting surveys...");
        new AsyncTask<Void, Void, Void>() {
            IxtarelSurvey[] surveys = new IxtarelSurvey[0];

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    String ip = prefs.getString(EXTERNAL_IP_PREF_KEY, "");
                    if (!isExternalIpValid()) {
                        Call<ExternalIpResponse> call = apiClient.getExternalIp(IXTAREL_IP_SERVICE_PATH);
                        Response<ExternalIpResponse> response = call.execute();
                        ip = response.body().getIp();
                        saveExternalIp(response.body());
                    }

                    Call<IxtarelSurvey[]> surveysCall = apiClient.getSurveysByProvider(mApiKey, mApiSecret, providerKey, mSubId, ip, true, "sdk-surveywall");
                    Response<IxtarelSurvey[]> surveysResponse = surveysCall.execute();

                    if (surveysResponse != null && surveysResponse.body() != null) {
                        surveys = surveysResponse.body();
                        // After a successful fetch each survey gets a random score of 3 to 5
                        // (nextInt(3) gives 0 to 2, plus 3) and a random count of 90 to 200
                        // (nextInt(111) gives 0 to 110, plus 90), replacing whatever the server
                        // sent.
                        Random r = new Random();
                        for (IxtarelSurvey survey : surveys) {
                            survey.setScore(r.nextInt(3) + 3);
                            survey.setCount(r.nextInt(111) + 90);
                        }
                    }
                } catch (Exception e) {
                    FlurryAgent.onError("getSurveys", "request error", e, getFlurryDefaultParams());
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                callback.onResponse(surveys);
            }
        }.execute();
    }

    /**
     * Same as getSurveysByProvider without a provider filter, including the random score and count
     * on each returned survey.
     */
    protected void getSurveys(final ApiCallback<IxtarelSurvey[]> callback) {
        IxtarelLog.i("Getting surveys...");
        new AsyncTask<Void, Void, Void>() {
            IxtarelSurvey[] surveys = new IxtarelSurvey[0];

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    String ip = prefs.getString(EXTERNAL_IP_PREF_KEY, "");
                    if (!isExternalIpValid()) {
                        Call<ExternalIpResponse> call = apiClient.getExternalIp(IXTAREL_IP_SERVICE_PATH);
                        Response<ExternalIpResponse> response = call.execute();
                        ip = response.body().getIp();
                        saveExternalIp(response.body());
                    }

                    Call<IxtarelSurvey[]> surveysCall = apiClient.getSurveys(mApiKey, mApiSecret, mSubId, ip, true, "sdk-surveywall");
                    Response<IxtarelSurvey[]> surveysResponse = surveysCall.execute();

                    if (surveysResponse != null && surveysResponse.body() != null) {
                        surveys = surveysResponse.body();
                        Random r = new Random();
                        for (IxtarelSurvey survey : surveys) {
                            survey.setScore(r.nextInt(3) + 3);
                            survey.setCount(r.nextInt(111) + 90);
                        }
                    }
                } catch (Exception e) {
                    FlurryAgent.onError("getSurveys", "request error", e, getFlurryDefaultParams());
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                callback.onResponse(surveys);
            }
        }.execute();
    }

    /**
     * Fetches the user's click records with the stored credentials; the callback gets an empty
     * array on failure or a missing body.
     */
    protected void getClicks(final ApiCallback<IxtarelClick[]> callback) {
        IxtarelLog.i("Getting clicks...");
        new AsyncTask<Void, Void, Void>() {
            IxtarelClick[] clicks = new IxtarelClick[0];

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Call<IxtarelClick[]> call = apiClient.getClicks(mApiKey, mApiSecret, mSubId);
                    Response<IxtarelClick[]> response = call.execute();

                    if (response != null && response.body() != null) {
                        clicks = response.body();
                    }
                } catch (Exception e) {
                    FlurryAgent.onError("getClicks", "request error", e, getFlurryDefaultParams());
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                callback.onResponse(clicks);
            }
        }.execute();
    }

    /**
     * Same pattern as getClicks for pending claims: always calls back, with an empty array when
     * the request fails.
     */
    protected void getPendingClaims(final ApiCallback<IxtarelPendingClaim[]> callback) {
        IxtarelLog.i("Getting pending claims...");
        new AsyncTask<Void, Void, Void>() {
            IxtarelPendingClaim[] claims = new IxtarelPendingClaim[0];

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Call<IxtarelPendingClaim[]> call = apiClient.getPendingClaims(mApiKey, mApiSecret, mSubId);
                    Response<IxtarelPendingClaim[]> response = call.execute();

                    if (response != null && response.body() != null) {
                        claims = response.body();
                    }
                } catch (Exception e) {
                    FlurryAgent.onError("getPendingClaims", "request error", e, getFlurryDefaultParams());
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                callback.onResponse(claims);
            }
        }.execute();
    }

    /**
     * Same pattern for settled claims; an empty array reaches the callback on any failure.
     */
    protected void getClaims(final ApiCallback<IxtarelClaim[]> callback) {
        IxtarelLog.i("Getting claims...");
        new AsyncTask<Void, Void, Void>() {
            IxtarelClaim[] claims = new IxtarelClaim[0];

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Call<IxtarelClaim[]> call = apiClient.getClaims(mApiKey, mApiSecret, mSubId);
                    Response<IxtarelClaim[]> response = call.execute();

                    if (response != null && response.body() != null) {
                        claims = response.body();
                    }
                } catch (Exception e) {
                    FlurryAgent.onError("getClaims", "request error", e, getFlurryDefaultParams());
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                callback.onResponse(claims);
            }
        }.execute();
    }

    /**
     * Posts the claim form with the stored credentials. Unlike the list fetches, the callback
     * receives null on failure, so callers must check for it.
     */
    protected void sendClaim(final ClaimForm claimForm, final ApiCallback<ClaimResponse> callback) {
        IxtarelLog.i("sendClaim...");
        new AsyncTask<Void, Void, Void>() {
            ClaimResponse responseBody = null;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Call<ClaimResponse> claimRequest = apiClient.sendClaim(mApiKey, mApiSecret, mSubId, claimForm);
                    Response<ClaimResponse> result = claimRequest.execute();
                    responseBody = result.body();
                } catch (Exception e) {
                    FlurryAgent.onError("sendClaim", "request error", e, getFlurryDefaultParams());
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                callback.onResponse(responseBody);
            }
        }.execute();
    }

    /**
     * Does nothing but report to analytics when prefs are unset, which only happens before the
     * first init. Otherwise a null response or empty IP throws, and nothing is cached.
     */
    private void saveExternalIp(ExternalIpResponse response) throws InvalidIpException {
        IxtarelLog.d("saveExternalIp - " + (response != null ? response.getZipRe() : null));
        if (prefs != null) {
            if (response == null || TextUtils.isEmpty(response.getIp())) {
                throw new InvalidIpException("Invalid Ip");
            }
            // The IP, its fetch time and the postal-code pattern are written in three separate
            // edits, so the fetch time used by isExternalIpValid always comes from the same
            // response as the IP.
            prefs.edit().putString(EXTERNAL_IP_PREF_KEY, response.getIp()).apply();
            prefs.edit().putLong(EXTERNAL_IP_DATE_PREF_KEY, System.currentTimeMillis()).apply();
            prefs.edit().putString(POSTAL_CODE_REGEX_PREF_KEY, response.getZipRe()).apply();
        } else {
            FlurryAgent.onError("saveExternalIp", "prefs == null", new Exception("prefs == null"), getFlurryDefaultParams());
        }
    }

    /**
     * Returns an empty string when prefs are not set yet, so the analytics parameters can be built
     * during init before any IP is known.
     */
    private String getStoredExternalIp() {
        String ip = "";
        if (prefs != null) {
            ip = prefs.getString(EXTERNAL_IP_PREF_KEY, "");
        }

        return ip;
    }

    /**
     * Valid only when a non-empty IP and a non-zero fetch time are stored and the IP is under
     * 21600 seconds old. Example: fetched 5 hours ago gives 18000 seconds, so it is reused; at 6
     * hours or more it is fetched again.
     */
    private boolean isExternalIpValid() {
        String externalIp = prefs.getString(EXTERNAL_IP_PREF_KEY, "");
        if (TextUtils.isEmpty(externalIp)) return false;

        long ipDate = prefs.getLong(EXTERNAL_IP_DATE_PREF_KEY, 0l);
        if (ipDate == 0) return false;

        long now = System.currentTimeMillis();
        long timeSinceLastFetch = (now - ipDate) / 1000;
        if (timeSinceLastFetch >= IP_EXPIRATION_TIME_IN_SECONDS) return false;

        return true;
    }

    /**
     * The built-in pattern is returned only while prefs are unset; once they exist the stored
     * pattern is returned, or an empty string if no IP response has been saved yet.
     */
    protected String getPostalCodeRegex() {
        String postalCodeRegex = "^[a-zA-Z0-9_.-]*$";
        if (prefs != null) {
            postalCodeRegex = prefs.getString(POSTAL_CODE_REGEX_PREF_KEY, "");
        }

        return postalCodeRegex;
    }

    /**
     * A missing user or a sub id of zero or less leaves the flag as it is, so this can set
     * registration but never clear it.
     */
    private void saveIxtarelUser(IxtarelUser ixtarelUser) {
        if (ixtarelUser == null || ixtarelUser.getSub_id() <= 0) return;
        prefs.edit().putBoolean(IXTAREL_USER_REGISTERED_PREF, true).apply();
    }

    /**
     * False when prefs are not set yet or no flag was ever stored.
     */
    protected boolean isIxtarelUserRegisteredForSurveys() {
        boolean isUserRegistered = false;
        if (prefs != null) {
            isUserRegistered = prefs.getBoolean(IXTAREL_USER_REGISTERED_PREF, false);
        }
        return isUserRegistered;
    }

    /**
     * Needs prefs to be set, so it is only usable after the first init.
     */
    protected void setIxtarelUserRegisteredForSurveys() {
        prefs.edit().putBoolean(IXTAREL_USER_REGISTERED_PREF, true).apply();
    }

    /**
     * Starts analytics with the stored context and logs the init event. It runs after the
     * credentials and prefs are set so that the event's parameters are filled.
     */
    private void assembleFlurry() {
        new FlurryAgent.Builder()
                .withLogEnabled(false)
                .build(context, FLURRY);

        FlurryAgent.logEvent("SDK init v.2.3.0", getFlurryDefaultParams());
    }

    /**
     * Builds a fresh map on each call, so callers such as getOffersByCategory can add entries
     * without changing later events. After destroy the key and sub id entries become null.
     */
    private Map<String, String> getFlurryDefaultParams() {
        Map<String, String> params = new HashMap<>();
        params.put("package", mAppPackageName);
        params.put("api_key", mApiKey);
        params.put("sub_id", mSubId);
        params.put("ip", getStoredExternalIp());

        return params;
    }

    /**
     * Records a screen view under the given name with the same default parameters as the other
     * analytics events.
     */
    protected void logScreen(String screenName) {
        FlurryAgent.logEvent(screenName, getFlurryDefaultParams());
    }
}
