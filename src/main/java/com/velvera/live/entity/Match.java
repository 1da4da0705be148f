/*
 * Schedule match model that Gson fills from JSON and that is passed between screens as a
 * Parcelable. status drives living() and showScore(). writeToParcel and the Parcel constructor
 * must read and write the same fields in the same order, because a Parcel has no field names. The
 * host list can be null, both from JSON and after a Parcel round trip.
 */
package com.velvera.live.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One match of the schedule, as the schedule JSON gives it (Gson fills the fields).
 * status: 0 not started, 1 playing, 2 finished; matchTime in seconds; host: the anchors' names.
 */
public class Match implements Parcelable {
    /**
     * Fields are never set in code; Gson or the Parcel constructor fills them.
     */
    private int id;
    private int type;
    private int status;
    private String status_2;
    private long matchTime;
    private int hot;
    private int collect;
    private String competitionId;
    private String competitionName;
    private String shortNameZh;
    private String homeName;
    private String awayName;
    private String homeLogo;
    private String awayLogo;
    private String score;
    private String scoreInfo;
    private List<String> host;

    /**
     * Only status 1 counts as playing.
     */
    public boolean living() {
        return status == 1;
    }

    /**
     * True for every status except 0, so finished matches keep their score.
     */
    public boolean showScore() {
        return status != 0;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getStatus_2() {
        return status_2;
    }

    public long getMatchTime() {
        return matchTime;
    }

    public int getHot() {
        return hot;
    }

    /** 1 when the user has starred the match. */
    public int getCollect() {
        return collect;
    }

    public String getCompetitionId() {
        return competitionId;
    }

    public String getCompetitionName() {
        return competitionName;
    }

    public String getShortNameZh() {
        return shortNameZh;
    }

    public String getHomeName() {
        return homeName;
    }

    public String getAwayName() {
        return awayName;
    }

    public String getHomeLogo() {
        return homeLogo;
    }

    public String getAwayLogo() {
        return awayLogo;
    }

    public String getScore() {
        return score;
    }

    public String getScoreInfo() {
        return scoreInfo;
    }

    public List<String> getHost() {
        return host;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; moving or adding a field on one
     * side only shifts every later value.
     */
    protected Match(Parcel in) {
        id = in.readInt();
        type = in.readInt();
        status = in.readInt();
        status_2 = in.readString();
        matchTime = in.readLong();
        hot = in.readInt();
        collect = in.readInt();
        competitionId = in.readString();
        competitionName = in.readString();
        shortNameZh = in.readString();
        homeName = in.readString();
        awayName = in.readString();
        homeLogo = in.readString();
        awayLogo = in.readString();
        score = in.readString();
        scoreInfo = in.readString();
        // Gives null when a null list was written, so callers must still check host.
        host = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeInt(status);
        dest.writeString(status_2);
        dest.writeLong(matchTime);
        dest.writeInt(hot);
        dest.writeInt(collect);
        dest.writeString(competitionId);
        dest.writeString(competitionName);
        dest.writeString(shortNameZh);
        dest.writeString(homeName);
        dest.writeString(awayName);
        dest.writeString(homeLogo);
        dest.writeString(awayLogo);
        dest.writeString(score);
        dest.writeString(scoreInfo);
        // A null list is written as a marker, so it comes back as null, not as an empty list.
        dest.writeStringList(host);
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<Match> CREATOR = new Creator<Match>() {
        @Override
        public Match createFromParcel(Parcel in) {
            return new Match(in);
        }

        @Override
        public Match[] newArray(int size) {
            return new Match[size];
        }
    };
}
