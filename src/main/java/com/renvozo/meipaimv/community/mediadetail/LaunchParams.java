/*
 * Immutable, serializable bundle of launch settings for the media detail screen, grouped into
 * Media, Comment, Statistics, PlayingStatus and Extra parts plus two tower fields. Callers fill a
 * LaunchParamsBuilder through its chained setters and call build(), which creates each part from
 * the builder's current values and hands them to the private constructor. The builder's field
 * initializers supply the defaults for anything left unset. Every field of LaunchParams is final,
 * so changeTowerId writes signalTowerId through reflection when it must change after building.
 * Being Serializable lets the whole object travel as an Intent extra or in saved instance state.
 */
package com.renvozo.meipaimv.community.mediadetail;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.meipaimv.bean.CommentBean;
import com.renvozo.meipaimv.community.mediadetail.bean.MediaData;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频详情页的启动参数<br/>
 * 1、调用MediaDetailActivity时，请使用本LaunchParams作为参数<br/>
 * 2、请使用{@link LaunchParams.LaunchParamsBuilder}构建本对象。signalTowerId是final的，只能通过{@link #changeTowerId(LaunchParams, String)}更新
 */
public class LaunchParams implements Serializable {
    /**
     * Sentinel for "not set", used by the builder for ids, play source and tower type;
     * MediaDetailActivity compares privateTowerType and initMediaId with it to choose its setup
     * path.
     */
    public static final int DEFAULT_VALUE = -1;
    public final Media media;
    public final PlayingStatus playingStatus;
    public final Comment comment;
    public final Statistics statistics;
    public final Extra extra;

    /**专属塔相关的两个字段*/
    public final String signalTowerId;
    /**
     * DEFAULT_VALUE here marks a non-tower launch; MediaDetailActivity then skips all tower setup
     * and keeps these params as they are.
     */
    public final int privateTowerType;
    //Private Tower属性结束

    private LaunchParams(Media media, Comment comment, Statistics statistics, PlayingStatus playingStatus, Extra extra,
                         String signalTowerId, int privateTowerType) {
        this.media = media;
        this.comment = comment;
        this.statistics = statistics;
        this.playingStatus = playingStatus;
        this.signalTowerId = signalTowerId;
        this.privateTowerType = privateTowerType;
        this.extra = extra;
    }

    /**
     * Media相关
     */
    public static class Media implements Serializable{
        /**
         * Id to position on at start; it is DEFAULT_VALUE when the builder was created from a
         * tower type alone, and then initMediaList starts empty.
         */
        public final long initMediaId;
        /**
         * The builder passes the caller's list reference straight through without copying it, so
         * later changes to that list are visible here.
         */
        public final List<MediaData> initMediaList;

        /**
         * False unless the tower-only builder constructor or setEnableRefresh turns it on.
         */
        public final boolean enableRefresh;

        /**
         * @param initMediaList 初始化时的视频列表
         */
        private Media(long initMediaId, boolean enableRefresh, List<MediaData> initMediaList) {
            this.initMediaId = initMediaId;
            this.initMediaList = initMediaList;
            this.enableRefresh = enableRefresh;
        }

    }

    /**
     * Comment相关
     */
    public static class Comment implements Serializable {
        /** 若打开评论区时有回复某条评论, 传入要回复评论的Id*/
        public final long replyCommentId;

        /**此参数可为null*/
        public final String replyCommentUserName;
        /**此参数可为null*/
        public final CommentBean replyCommentBean;
        /**
         * The builder sets this to true only from setReplyComment; otherwise it stays false.
         */
        public final boolean openCommentSection;

        public Comment(boolean openCommentSection, long replyCommentId, String replyCommentUserName, CommentBean replyCommentBean) {
            this.replyCommentId = replyCommentId;
            this.replyCommentUserName = replyCommentUserName;
            this.replyCommentBean = replyCommentBean;
            this.openCommentSection = openCommentSection;
        }
    }

    /**
     * Statistics相关
     */
    public static class Statistics implements Serializable {
        /**
         * 播放来源
         */
        public final int playFrom;
        /**
         * 关注来源
         */
        public final int followFrom;
        /**
         * 分享来源
         */
        public final int shareFrom;
        /**
         * 评论来源
         */
        public final int commentFrom;
        /**
         * 点赞来源
         */
        public final int praiseFrom;

        /**
         * Builder defaults: playFrom starts at DEFAULT_VALUE while the other four sources start at
         * 2 unless their setters are called.
         */
        public Statistics(int playFrom, int followFrom, int shareFrom, int commentFrom, int praiseFrom) {
            this.playFrom = playFrom;
            this.followFrom = followFrom;
            this.shareFrom = shareFrom;
            this.commentFrom = commentFrom;
            this.praiseFrom = praiseFrom;
        }
    }

    /**
     * 播放状态相关
     */
    public static class PlayingStatus implements Serializable {
        public final boolean keepPlaying;

        public PlayingStatus(boolean keepPlaying) {
            this.keepPlaying = keepPlaying;
        }
    }

    /**
     * Screen behaviour flags plus the source user id; builder defaults are enableTopBar true,
     * enableClickBackFinish true and fromUserId DEFAULT_VALUE.
     */
    public static class Extra implements Serializable {
        /**
         * 是否显示顶部返回和分享bar
         */
        public final boolean enableTopBar;
        public final boolean enableClickBackFinish;
        /**
         * MediaDetailActivity compares this with the current media author's id and closes the
         * screen rather than showing that author's homepage when they match.
         */
        public final long fromUserId;

        public Extra(boolean enableTopBar, boolean enableClickBackFinish, long fromUserId) {
            this.enableTopBar = enableTopBar;
            this.enableClickBackFinish = enableClickBackFinish;
            this.fromUserId = fromUserId;
        }
    }

    /**
     * 更新专属塔ID。本函数存在的意义是，因为{@link LaunchParams}的signalTowerId属性
     * 是final类型，没有提供setter方法，因此需要通过反射进行更新。
     * @param launchParams 目标的LaunchParams对象，一般用于MediaDetailActivity实例的成员变量
     * @param towerId 新的专属塔ID
     * @return true：更新成功，未发生异常；false：更新失败，没有该字段或者不允许修改
     */
    public static boolean changeTowerId(@NonNull LaunchParams launchParams, @NonNull String towerId) {
        // getField only finds public fields, which signalTowerId is; setAccessible(true) is what
        // allows Field.set to write a final instance field.
        try {
            Field firstNameField = LaunchParams.class.getField("signalTowerId");
            firstNameField.setAccessible(true);
            firstNameField.set(launchParams, towerId);
            return true;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Holds mutable copies of every launch value with its default; setters return this for
     * chaining, and each build() creates new part objects from the current state while reusing the
     * same media list reference.
     */
    public static class LaunchParamsBuilder {

        private String signalTowerId = null;
        private long initMediaId = DEFAULT_VALUE;
        private List<MediaData> mediaList = null;
        private boolean enableRefresh = false;
        private int privateTowerType = DEFAULT_VALUE;

        private boolean openCommentSection = false;
        private CommentBean replyCommentBean =null;
        private long replyCommentId = DEFAULT_VALUE;
        private String replyCommentUserName = null;

        private int playFrom = DEFAULT_VALUE;
        private int followFrom = 2;
        private int shareFrom = 2;
        private int commentFrom = 2;
        private int praiseFrom = 2;

        private boolean keepPlaying = false;

        private boolean enableTopBar = true;
        private boolean enableClickBackFinish = true;

        private long fromUserId = DEFAULT_VALUE;

        /**
         * 新建构造参数，视频为专属塔视频
         */
        public LaunchParamsBuilder(int privateTowerType){
            // Used when no media is known yet: refresh is switched on and the list starts empty
            // with initMediaId at DEFAULT_VALUE.
            this.privateTowerType = privateTowerType;
            this.enableRefresh = true;
            initMediaId = DEFAULT_VALUE;
            mediaList = new ArrayList<>();
        }

        /**
         * 新建构造参数，构造LaunchParams的辅助方法：播放指定的一个视频，使用其他视频列表及专属塔资格
         * @param media 当前正在播放的Media对象
         */
        public LaunchParamsBuilder(int privateTowerType, Media media) {
            // Keeps the given Media's id and list reference but not its enableRefresh flag, so
            // refresh stays false unless setEnableRefresh is called.
            this.privateTowerType = privateTowerType;
            this.initMediaId = media.initMediaId;
            this.mediaList = media.initMediaList;
        }

        /**
         * 新建构造参数
         * @param initMediaId 若播放视频列表，则为启动播放时，需要定位到的视频；若播放单个视频，则为播放的视频ID
         * @param mediaList 视频列表数据。若为单视频播放，则此处传入null， 播放器会将内置一个只有这一个视频的视频列表
         */
        public LaunchParamsBuilder(long initMediaId, @Nullable List<MediaData> mediaList) {
            this.initMediaId = initMediaId;
            // A null list means single-video playback: a one-element list is built around
            // initMediaId, e.g. id 42 gives a list holding new MediaData(42, null). A non-null
            // list is used as given, even when empty.
            if (mediaList == null) {
                this.mediaList = new ArrayList<>();
                this.mediaList.add(new MediaData(initMediaId, null));
            } else {
                this.mediaList = mediaList;
            }
        }

        public LaunchParamsBuilder setPlayFrom(int playFrom) {
            this.playFrom = playFrom;
            return this;
        }

        public LaunchParamsBuilder setFromUserId(long fromUserId) {
            this.fromUserId = fromUserId;
            return this;
        }

        /**
         * 设置启动时，直接打开该视频评论区，并直接回复该评论。
         */
        public LaunchParamsBuilder setReplyComment(CommentBean replyCommentBean) {
            // Also forces openCommentSection to true; passing null still sets that flag.
            this.replyCommentBean = replyCommentBean;
            openCommentSection = true;
            return this;
        }
        /**
         * 设置专属塔ID
         */
        public LaunchParamsBuilder setSignalTowerId(String signalTowerId) {
            // Defaults to null when not called; for tower launches MediaDetailActivity later
            // overwrites it through changeTowerId.
            this.signalTowerId = signalTowerId;
            return this;
        }

        /**
         * 设置是否允许刷新
         */
        public LaunchParamsBuilder setEnableRefresh(boolean enableRefresh) {
            this.enableRefresh = enableRefresh;
            return this;
        }

        /**
         * 设置是否显示顶部的Bar
         */
        public LaunchParamsBuilder setEnableTopBar(boolean enableTopBar) {
            this.enableTopBar = enableTopBar;
            return this;
        }

        public LaunchParamsBuilder setFollowFrom(int followFrom) {
            this.followFrom = followFrom;
            return this;
        }

        /**
         * 设置点击返回按钮时，是否关闭MediaDetailActivity
         */
        public LaunchParamsBuilder setEnableClickBackFinish(boolean enableClickBackFinish) {
            this.enableClickBackFinish = enableClickBackFinish;
            return this;
        }

        public LaunchParamsBuilder setPraiseFrom(int praiseFrom) {
            this.praiseFrom = praiseFrom;
            return this;
        }

        public LaunchParamsBuilder setShareFrom(int shareFrom) {
            this.shareFrom = shareFrom;
            return this;
        }

        public LaunchParamsBuilder setCommentFrom(int commentFrom) {
            this.commentFrom = commentFrom;
            return this;
        }

        /**
         * 构造一个LaunchParams对象
         */
        public LaunchParams build() {
            // Groups the flat builder fields into the five part objects and passes the two tower
            // values straight to LaunchParams.
            Media media = new Media(initMediaId, enableRefresh, mediaList);
            Comment comment = new Comment(openCommentSection, replyCommentId, replyCommentUserName, replyCommentBean);
            Statistics statistics = new Statistics(playFrom, followFrom, shareFrom, commentFrom, praiseFrom);
            PlayingStatus playingStatus = new PlayingStatus(keepPlaying);
            Extra extra = new Extra(enableTopBar,enableClickBackFinish,fromUserId);
            return new LaunchParams(media, comment, statistics, playingStatus,
                    extra,signalTowerId, privateTowerType);
        }
    }

}
