/*
 * setGameStickersMessage is the one place where the plain fields are filled from a protobuf
 * message. obtain builds that message from its arguments and from parses it from bytes. MsgBean
 * sends the protobuf form as its content, Base64-encoded.
 */
package com.valbevel.imsdk.netty.model;

import com.google.protobuf.InvalidProtocolBufferException;
import com.valbevel.imsdk.proto.message.GameStickersMessage;

/**
 * The content of a game sticker message (type 21), read from the protobuf bytes the message
 * carries: the game (1 dice, 2 finger-guessing), its result and its ext ("1" played).
 */
public class GameStickersMsgContent {
    private int type;
    private String result;
    private String ext;
    private GameStickersMessage gameStickersMessage;

    public static GameStickersMsgContent obtain(int type, String result, String ext) {
        GameStickersMsgContent content = new GameStickersMsgContent();
        // Protobuf builders refuse null strings, so result and ext must not be null here.
        content.setGameStickersMessage(GameStickersMessage.newBuilder().setType(type).setResult(result).setExt(ext).build());
        return content;
    }

    /** Null when the bytes are not a game sticker. */
    public static GameStickersMsgContent from(byte[] bytes) {
        try {
            GameStickersMsgContent content = new GameStickersMsgContent();
            content.setGameStickersMessage(GameStickersMessage.parseFrom(bytes));
            return content;
        } catch (InvalidProtocolBufferException e) {
            return null;
        }
    }

    public int getType() {
        return type;
    }

    public String getResult() {
        return result;
    }

    /**
     * Changes only the plain field. The stored protobuf message, which is what
     * MsgBean.obtainGameStickersMessage sends, keeps its old result; setExt works the same way for
     * ext.
     */
    public void setResult(String result) {
        this.result = result;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public GameStickersMessage getGameStickersMessage() {
        return gameStickersMessage;
    }

    public void setGameStickersMessage(GameStickersMessage message) {
        gameStickersMessage = message;
        type = message.getType();
        result = message.getResult();
        ext = message.getExt();
    }
}
