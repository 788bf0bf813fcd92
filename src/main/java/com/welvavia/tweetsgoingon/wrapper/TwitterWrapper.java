/*
 * Keeps one shared twitter4j setup for the app. initialize reads the consumer key and secret from
 * string resources, builds a Configuration with timeouts, and creates factories plus one Twitter
 * client and one TwitterStream from it. All state is static, so every caller of getInstance sees
 * the same client, stream, request token, verifier and access token. buildTwitterConfig must run
 * before the no-argument setTwitter, which uses the factories it creates.
 */
package com.welvavia.tweetsgoingon.wrapper;

import android.content.Context;

import com.welvavia.tweetsgoingon.R;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.TwitterStream;
import twitter4j.TwitterStreamFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterWrapper {

    /**
     * Created eagerly at class load; since every field but LOG_TAG is static, even separately
     * constructed instances share this state.
     */
    private static final TwitterWrapper mTwitterWrapper = new TwitterWrapper();
    private static Context mContext;
    private static Configuration mConfiguration;
    private final String LOG_TAG = "TweetsGoingOn_TwitterWrapper";
    private static TwitterFactory mTwitterFactory;
    private static TwitterStreamFactory mTwitterStreamFactory;
    private static Twitter mTwitter;
    private static TwitterStream mTwitterStream;
    private static RequestToken mRequestToken;
    private static String mVerifier;
    private static AccessToken mAccessToken;

    public static TwitterWrapper getInstance(){
        return mTwitterWrapper;
    }

    /**
     * The context must be set first because buildTwitterConfig reads resources through it; calling
     * again replaces the configuration, client and stream.
     */
    public void initialize(Context context){
        mContext = context;
        buildTwitterConfig();
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public Configuration getConfiguration() {
        return mConfiguration;
    }
    /**
     * Only stores the value; existing factories and clients keep the configuration they were built
     * with.
     */
    public void setConfiguration(Configuration configuration) {
        mConfiguration = configuration;
    }




    public Twitter getTwitter() {
        return mTwitter;
    }
    /**
     * Throws NullPointerException unless buildTwitterConfig has already created both factories.
     */
    public void setTwitter(){
        mTwitter = mTwitterFactory.getInstance();
        mTwitterStream = mTwitterStreamFactory.getInstance();
    }
    /**
     * Replaces only the client; the stored stream is left unchanged.
     */
    public void setTwitter(Twitter twitter){
        mTwitter = twitter;
    }

    public TwitterFactory getTwitterFactory() {
        return mTwitterFactory;
    }
    public void setTwitterFactory(TwitterFactory twitterFactory) {
        mTwitterFactory = twitterFactory;
    }


    public RequestToken getRequestToken() {
        return mRequestToken;
    }
    public void setRequestToken(RequestToken requestToken) {
        mRequestToken = requestToken;
    }



    public String getVerifier() {
        return mVerifier;
    }
    public void setVerifier(String verifier) {
        mVerifier = verifier;
    }



    public AccessToken getAccessToken() {
        return mAccessToken;
    }
    public void setAccessToken(AccessToken accessToken) {
        mAccessToken = accessToken;
    }



    public TwitterStream getTwitterStream() {
        return mTwitterStream;
    }


    /**
     * Timeouts are milliseconds: 15000 is 15 seconds to connect, 60000 is 60 seconds to read.
     */
    public void buildTwitterConfig() {

        //Builder
        ConfigurationBuilder builder = new ConfigurationBuilder();
        builder
                .setOAuthConsumerKey(mContext.getString(R.string.TWITTER_CONSUMER_KEY))
                .setOAuthConsumerSecret(mContext.getString(R.string.TWITTER_CONSUMER_SECRET))
                .setHttpConnectionTimeout(15000)
                .setHttpReadTimeout(60000);
        mConfiguration = builder.build();
        // Both factories share one configuration, so client and stream use the same credentials
        // and timeouts.
        mTwitterFactory = new TwitterFactory(mConfiguration);
        mTwitterStreamFactory = new TwitterStreamFactory(mConfiguration);

        //get instances of Twitter and TwitterStream
        mTwitter = mTwitterFactory.getInstance();
        mTwitterStream = mTwitterStreamFactory.getInstance();


    }


}
