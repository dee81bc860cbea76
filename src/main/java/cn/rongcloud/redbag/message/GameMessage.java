/*
 * Carries a game-result card as a persisted chat message: mode name, time, room number, the
 * client's name and icon URI, and a list of ShareGamePlayer rows with name, id, avatar and score.
 * encode() writes a UTF-8 JSON object whose players array comes from playersToJson(), and the
 * byte[] constructor reads it back through the two parseJsonToShareGamePlayer overloads.
 * writeToParcel and the Parcel constructor copy the same fields in a fixed order. Both pairs
 * depend on matching keys and field order, so a new field has to be added to all four places.
 */
package cn.rongcloud.redbag.message;

import android.os.Parcel;
import android.os.Parcelable;

import cn.rongcloud.guoliao.server.utils.NLog;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tag string is the type name the IM library uses to route a received payload to this class,
 * and ISPERSISTED marks the message to be kept in history.
 */
@MessageTag(value = "AC:GameScores", flag = MessageTag.ISPERSISTED)
public class GameMessage extends MessageContent {
    private static final String TAG = GameMessage.class.getSimpleName();
    private String gameModeName;
    private String gameTime;
    private String roomNumber;
    private String clientName;
    private String clientIconUri;
    /**
     * Null when the JSON had no players key or an empty array, so consumers must check for both
     * null and empty.
     */
    private ArrayList<ShareGamePlayer> players;

    /**
     * Must read in exactly the order writeToParcel writes: five strings, then the player list as
     * ShareGamePlayer items.
     */
    public GameMessage(Parcel in) {
        gameModeName = ParcelUtils.readFromParcel(in);
        gameTime = ParcelUtils.readFromParcel(in);
        roomNumber = ParcelUtils.readFromParcel(in);
        clientName = ParcelUtils.readFromParcel(in);
        clientIconUri = ParcelUtils.readFromParcel(in);
        setPlayers(ParcelUtils.readListFromParcel(in, ShareGamePlayer.class));

    }

    public GameMessage(String gameModeName, String gameTime, String roomNumber, String clientName, String clientIconUri, ArrayList<ShareGamePlayer> players) {
        this.gameModeName = gameModeName;
        this.gameTime = gameTime;
        this.roomNumber = roomNumber;
        this.clientName = clientName;
        this.clientIconUri = clientIconUri;
        this.players = players;
    }

    /**
     * Decodes the payload produced by encode(). A key missing from the JSON leaves its field null.
     * Malformed JSON or null data is caught and logged, so the object may be left partly filled
     * instead of failing.
     */
    public GameMessage(byte[] data) {
        try {
            String jsonStr = new String(data, "UTF-8");
            JSONObject jsonObj = new JSONObject(jsonStr);

            if (jsonObj.has("gameModeName"))
                setGameModeName(jsonObj.optString("gameModeName"));

            if (jsonObj.has("gameTime"))
                setGameTime(jsonObj.optString("gameTime"));

            if (jsonObj.has("roomNumber"))
                setRoomNumber(jsonObj.optString("roomNumber"));

            if (jsonObj.has("clientName"))//客户方
                setClientName(jsonObj.optString("clientName"));

            if (jsonObj.has("clientIconUri"))//客户头像
                setClientIconUri(jsonObj.optString("clientIconUri"));


            // A present but empty array still leaves players null, because the array parser
            // returns early on zero length.
            if (jsonObj.has("players"))
                setPlayers(parseJsonToShareGamePlayer(jsonObj.optJSONArray("players")));


        } catch (Exception e) {
            NLog.e(TAG, "JSONException " + e.getMessage());
        }
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getClientIconUri() {
        return clientIconUri;
    }

    public void setClientIconUri(String clientIconUri) {
        this.clientIconUri = clientIconUri;
    }

    public String getGameModeName() {
        return gameModeName;
    }

    public void setGameModeName(String gameModeName) {
        this.gameModeName = gameModeName;
    }

    public String getGameTime() {
        return gameTime;
    }

    public void setGameTime(String gameTime) {
        this.gameTime = gameTime;
    }

    public String getRoomNumber() {
        return roomNumber;
    }

    public void setRoomNumber(String roomNumber) {
        this.roomNumber = roomNumber;
    }

    public ArrayList<ShareGamePlayer> getPlayers() {
        return players;
    }

    public void setPlayers(ArrayList<ShareGamePlayer> players) {
        this.players = players;
    }

    /**
     * Builds the JSON that the byte[] constructor reads. org.json's put drops a key whose value is
     * null, so null fields and a null or empty player list (playersToJson returns null) are simply
     * absent from the output. A JSON failure is logged, and the keys added so far are still
     * encoded.
     */
    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            NLog.d(TAG, "encode");
            jsonObj.put("gameModeName", gameModeName);
            jsonObj.put("gameTime", gameTime);
            jsonObj.put("roomNumber", roomNumber);
            jsonObj.put("clientName", clientName);
            jsonObj.put("clientIconUri", clientIconUri);

            jsonObj.put("players", playersToJson());

        } catch (Exception e) {
            NLog.e(TAG, e.getMessage());
        }
        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only if UTF-8 encoding is unavailable.
        return null;
    }

    /**
     * The field order here is the contract that the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, gameModeName);
        ParcelUtils.writeToParcel(dest, gameTime);
        ParcelUtils.writeToParcel(dest, roomNumber);
        ParcelUtils.writeToParcel(dest, clientName);
        ParcelUtils.writeToParcel(dest, clientIconUri);
        ParcelUtils.writeListToParcel(dest, players);
    }

    /**
     * Lets Android rebuild the message from a Parcel through the Parcel constructor.
     */
    public static final Creator<GameMessage> CREATOR = new Creator<GameMessage>() {
        @Override
        public GameMessage createFromParcel(Parcel source) {
            return new GameMessage(source);
        }

        @Override
        public GameMessage[] newArray(int size) {
            return new GameMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 解析玩家列表
     */
    public ArrayList<ShareGamePlayer> parseJsonToShareGamePlayer(JSONArray jsonArray) {
        // Returns null, not an empty list, for a null or zero-length array, so callers treat null
        // as no players. Entries that are not JSON objects give null from optJSONObject and are
        // skipped; for example, [{...}, 5, {...}] yields two players.
        if (jsonArray == null || jsonArray.length() <= 0)
            return null;
        int count = jsonArray.length();
        ArrayList<ShareGamePlayer> shareGamePlayers = new ArrayList<ShareGamePlayer>(count);
        for (int i = 0; i < count; i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            ShareGamePlayer shareGamePlayer = parseJsonToShareGamePlayer(jsonObject);
            if (shareGamePlayer != null) {
                shareGamePlayers.add(shareGamePlayer);
            }
        }
        return shareGamePlayers;
    }

    /**
     * 解析单个玩家
     */
    private ShareGamePlayer parseJsonToShareGamePlayer(JSONObject jsonObject) {
        // Missing keys become empty strings through optString, so a player built from {} has four
        // empty fields rather than nulls.
        ShareGamePlayer shareGamePlayer = null;

        if (jsonObject != null) {
            String name = jsonObject.optString("name");
            String playerId = jsonObject.optString("playerId");
            String avatar = jsonObject.optString("avatar");
            String score = jsonObject.optString("score");
            shareGamePlayer = new ShareGamePlayer(name, playerId, avatar, score);
        }

        return shareGamePlayer;
    }

    /**
     * Inverse of the array parser: returns null when there are no players, so encode omits the
     * key, and skips null entries. If a put fails midway, the players converted before the failure
     * are still returned.
     */
    public JSONArray playersToJson() {
        ArrayList<ShareGamePlayer> shareGamePlayers = getPlayers();
        if (shareGamePlayers == null || shareGamePlayers.isEmpty())
            return null;

        JSONArray players = new JSONArray();

        try {
            JSONObject player;
            for (ShareGamePlayer gamePlayer : shareGamePlayers) {
                if (gamePlayer != null) {
                    player = new JSONObject();
                    player.put("name", gamePlayer.getName());
                    player.put("playerId", gamePlayer.getPlayerId());
                    player.put("avatar", gamePlayer.getAvatar());
                    player.put("score", gamePlayer.getScore());
                    players.put(player);
                }
            }

        } catch (JSONException e) {
            NLog.e(TAG, "JSONException " + e.getMessage());
        }

        return players;
    }


    /**
     * One scoreboard row. The score is kept as a string, and the item provider checks for a
     * leading '-' to choose its color.
     */
    public static final class ShareGamePlayer implements Parcelable {

        private String name;
        private String playerId;
        private String avatar;
        private String score;

        public ShareGamePlayer(String name, String playerId, String avatar, String score) {
            this.name = name;
            this.playerId = playerId;
            this.avatar = avatar;
            this.score = score;
        }

        /**
         * Reads the four strings in the order writeToParcel writes them.
         */
        public ShareGamePlayer(Parcel in) {
            name = in.readString();
            playerId = in.readString();
            avatar = in.readString();
            score = in.readString();
        }

        /**
         * Builds a player from a standalone JSON object that uses the same keys GameMessage uses
         * for each array entry. Absent keys stay null, and parse errors are logged, not thrown.
         */
        public ShareGamePlayer(byte[] data) {
            try {
                String jsonStr = new String(data, "UTF-8");
                JSONObject jsonObj = new JSONObject(jsonStr);

                if (jsonObj.has("name"))
                    setName(jsonObj.optString("name"));

                if (jsonObj.has("playerId"))
                    setPlayerId(jsonObj.optString("playerId"));

                if (jsonObj.has("avatar"))
                    setAvatar(jsonObj.optString("avatar"));

                if (jsonObj.has("score"))
                    setScore(jsonObj.optString("score"));

            } catch (Exception e) {
                NLog.e(TAG, "JSONException " + e.getMessage());
            }
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPlayerId() {
            return playerId;
        }

        public void setPlayerId(String playerId) {
            this.playerId = playerId;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(playerId);
            dest.writeString(avatar);
            dest.writeString(score);
        }

        public static final Creator<ShareGamePlayer> CREATOR = new Creator<ShareGamePlayer>() {
            @Override
            public ShareGamePlayer createFromParcel(Parcel source) {
                return new ShareGamePlayer(source);
            }

            @Override
            public ShareGamePlayer[] newArray(int size) {
                return new ShareGamePlayer[size];
            }
        };
    }


}
