/*
 * Assigns each chat message kind a fixed int code, with each constant overriding the abstract
 * getType.
 */
package com.evroren.lib.ui.chat.util.type;

/**
 * Numeric message kinds. OWN_ variants double the base digit: text 1 → 11, song 2 → 22, up to
 * sticker 8 → 88.
 */
public enum AppMessageType {
    /**
     * Declaration order does not follow the codes, because MESSAGE_TYPING sits third, so ordinal()
     * does not track getType().
     */
    MESSAGE_TEXT {
        @Override
        public int getType() {
            return 1;
        }
    },
    OWN_MESSAGE_TEXT {
        @Override
        public int getType() {
            return 11;
        }
    },
    MESSAGE_SONG {
        @Override
        public int getType() {
            return 2;
        }
    },
    /**
     * The typing indicator uses 99, outside the doubled-digit scheme, and has no OWN_ counterpart.
     */
    MESSAGE_TYPING {
        @Override
        public int getType() {
            return 99;
        }
    },
    OWN_MESSAGE_SONG {

        @Override
        public int getType() {
            return 22;
        }
    },
    MESSAGE_GIF {

        @Override
        public int getType() {
            return 3;
        }
    },
    OWN_MESSAGE_GIF {

        @Override
        public int getType() {
            return 33;
        }
    },
    MESSAGE_PLACE {

        @Override
        public int getType() {
            return 4;
        }
    },
    OWN_MESSAGE_PLACE {

        @Override
        public int getType() {
            return 44;
        }
    },
    MESSAGE_VOICE{

        @Override
        public int getType() {
            return 5;
        }
    },
    OWN_MESSAGE_VOICE{

        @Override
        public int getType() {
            return 55;
        }
    },
    MESSAGE_PHOTO{

        @Override
        public int getType() {
            return 6;
        }
    },
    OWN_MESSAGE_PHOTO{

        @Override
        public int getType() {
            return 66;
        }
    },
    MESSAGE_VIDEO{

        @Override
        public int getType() {
            return 7;
        }
    },
    OWN_MESSAGE_VIDEO{

        @Override
        public int getType() {
            return 77;
        }
    },
    MESSAGE_STICKER{

        @Override
        public int getType() {
            return 8;
        }
    },
    OWN_MESSAGE_STICKER {

        @Override
        public int getType() {
            return 88;
        }
    };

    /**
     * Abstract, so every constant must supply a code; all seventeen codes are distinct, but this
     * enum has no lookup from a code back to its constant.
     */
    public abstract int getType();
}
