/*
 * Assembles a season, its series and its first episode into one SeasonFamily by chaining gateway
 * calls. Creating a GetSeasonFamily fires the caller's pre-execute event and requests the season.
 * When the season arrives, its handler requests the series and the first listed episode, each only
 * if the season refers to it. Each handler marks its flag done in a finally block and then calls
 * checkFinish, so the caller's post-execute event is sent only after every issued request has
 * answered. The result is NO_ERROR with the family when all three parts were filled, and otherwise
 * GENERAL_ERROR with null content.
 */
package com.dalbevio.watch.utilities.gracenote;

import android.content.Context;

import com.dalbevio.engine.TaskResultSummary;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IAvWork;
import com.dalbevio.engine.interfaces.datatypes.gracenote.ISeason;
import com.dalbevio.engine.interfaces.datatypes.gracenote.ISeries;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.UICallbackBuilder;

/**
 * Holds the three related entities; a part stays null when its request failed, returned another
 * type or was never issued.
 */
public class SeasonFamily {
    ISeason mSeason;
    IAvWork mEpisode;
    ISeries mSeries;

    public ISeason getSeason() {
        return mSeason;
    }

    public IAvWork getEpisode() {
        return mEpisode;
    }

    public ISeries getSeries() {
        return mSeries;
    }

    /**
     * A season without a series or without episodes therefore always produces an invalid family.
     */
    public boolean isValid() {
        return (mSeason != null && mEpisode != null && mSeries != null);
    }

    /**
     * One instance per request, with its own SeasonFamily, summary and flags, so separate requests
     * do not share state.
     */
    private static class GetSeasonFamily {
        SeasonFamily mSeasonFamily = new SeasonFamily();
        ITaskResultSummary mTaskResultSummary = new TaskResultSummary();
        // The season request is pending from the start; series and episode
        // requests are only pending once they have been issued.
        volatile boolean mSeasonDone = false;
        volatile boolean mSeriesDone = true;
        volatile boolean mEpisodeDone = true;

        String mGnId;
        UICallbackBuilder.UICallback mCallback;
        Context mContext;

        private GetSeasonFamily(Context context, String sGnId, String language, UICallbackBuilder.UICallback uiCallback) {
            mContext = context;
            mGnId = sGnId;
            mCallback = uiCallback;
            // The same summary object carries this call type in both the pre-execute dispatch and
            // the final post-execute dispatch.
            mTaskResultSummary.setServiceCallType(Constants.ServiceCallType.GET_GN_SEASON);
            
            onPreExecute();
            
            GracenoteHelper.getSeason(mContext, mGnId,
                    (new UICallbackBuilder().withOnPostExecuteCallbackEvent(mOnSeason)).build());
        }

        /**
         * For example, a season with a series and episodes sets mSeasonDone true but mSeriesDone
         * and mEpisodeDone false, so nothing is sent until both later handlers have run; a season
         * with neither finishes right after its own handler.
         */
        void checkFinish() {
            if (mSeasonDone && mEpisodeDone && mSeriesDone)
                onPostExecute();
        }

        private void onPreExecute()
        {
            if(null != mCallback && null != mCallback.getOnPreExecuteCallbackEvent())
                mCallback.getOnPreExecuteCallbackEvent().dispatch(mTaskResultSummary.getServiceCallType());
        }
        
        private void onPostExecute()
        {
            if(null != mCallback && null != mCallback.getOnPostExecuteCallbackEvent())
            {
                // Partial results are dropped rather than returned: a missing episode alone makes
                // the whole call report GENERAL_ERROR.
                if(mSeasonFamily.isValid()) {
                    mTaskResultSummary.setTaskResult(Constants.TaskResult.NO_ERROR);
                    mTaskResultSummary.setContent(mSeasonFamily);
                }
                else
                {
                    mTaskResultSummary.setTaskResult(Constants.TaskResult.GENERAL_ERROR);
                    mTaskResultSummary.setContent(null);
                }
                
                mCallback.getOnPostExecuteCallbackEvent().dispatch(mTaskResultSummary);
            }
        }
        
        UICallbackBuilder.OnPostExecuteCallbackEvent mOnSeason = new UICallbackBuilder.OnPostExecuteCallbackEvent() {
            @Override
            public void dispatch(ITaskResultSummary summary) {
                try
                {
                    // On a failed response, or content that is not an ISeason, no follow-up
                    // requests are made, the other flags stay true, and checkFinish completes with
                    // GENERAL_ERROR.
                    if (null != summary && (summary.getTaskResult() == Constants.TaskResult.NO_ERROR))
                    {
                        if (summary.getContent() instanceof ISeason)
                        {
                            ISeason season = (ISeason) summary.getContent();
                            mSeasonFamily.mSeason = season;

                            if (season.getSeries() != null) {
                                GracenoteHelper.getSeries(mContext, season.getSeries().getGnId(),
                                        (new UICallbackBuilder().withOnPostExecuteCallbackEvent(mOnSeries)).build());

                                mSeriesDone = false;
                            }
                            // Only the first listed work is fetched as the episode; an empty list
                            // or a null first element skips the request.
                            if (season.getAvWorks() != null && !season.getAvWorks().isEmpty()
                                    && season.getAvWorks().get(0) != null) {
                                GracenoteHelper.getAvWork(mContext, season.getAvWorks().get(0).getGnId(),
                                        (new UICallbackBuilder()
                                                .withOnPostExecuteCallbackEvent(mOnEpisode)).build());

                                mEpisodeDone = false;
                            }
                        }
                    }
                }
                finally
                {
                    // Inside finally so that an exception while handling the season still counts
                    // as an answer and the caller is not left waiting.
                    mSeasonDone = true;
                    checkFinish();
                }
            }
        };

        UICallbackBuilder.OnPostExecuteCallbackEvent mOnSeries = new UICallbackBuilder.OnPostExecuteCallbackEvent() {
            @Override
            public void dispatch(ITaskResultSummary summary) {
                try
                {
                    if (null != summary && (summary.getTaskResult() == Constants.TaskResult.NO_ERROR))
                    {
                        if (summary.getContent() instanceof ISeries)
                        {
                            ISeries series = (ISeries) summary.getContent();
                            mSeasonFamily.mSeries = series;
                        }
                    }
                }
                finally
                {
                    // Set even when the response failed; mSeries then stays null and isValid
                    // returns false.
                    mSeriesDone = true;
                    checkFinish();
                }
            }
        };

        UICallbackBuilder.OnPostExecuteCallbackEvent mOnEpisode = new UICallbackBuilder.OnPostExecuteCallbackEvent() {
            @Override
            public void dispatch(ITaskResultSummary summary) {
                try
                {
                    if(null != summary && (summary.getTaskResult() == Constants.TaskResult.NO_ERROR))
                    {
                        if (summary.getContent() instanceof IAvWork)
                        {
                            IAvWork episode = (IAvWork) summary.getContent();
                            mSeasonFamily.mEpisode = episode;
                        }
                    }
                }
                finally
                {
                    // Like the other handlers, a failed episode still marks this request answered
                    // so completion can proceed.
                    mEpisodeDone = true;
                    checkFinish();
                }
           }
        };
    }

    /**
     * Package-level entry used by GracenoteHelper; the constructor starts the request chain, so
     * the new instance is not stored.
     */
    static void getSeasonFamily(Context context, String sGNId, String language, UICallbackBuilder.UICallback callback){
        new GetSeasonFamily(context, sGNId, language, callback);
    }
}
