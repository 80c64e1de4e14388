/*
 * Turns each raw text line from the server into a typed object, choosing how to read it from a
 * three-step state held in the instance. After construction or reset(), the first line parsed is
 * read as the protocol description and the second as the authorization answer. Every later line is
 * matched by its leading tag. The state moves on with each call, whatever the line contains.
 * isAuthorized() therefore only reports whether both handshake lines have been consumed, and
 * reset() starts the sequence over from its first step.
 */
package club.weldebex.tcp.parser.impl;

import club.weldebex.tcp.parser.data.AuthorizationAnswerServerObject;
import club.weldebex.tcp.parser.data.CancelRentCarServerObject;
import club.weldebex.tcp.parser.data.CarControlServerObject;
import club.weldebex.tcp.parser.data.CarInfoServerObject;
import club.weldebex.tcp.parser.data.ChatConfirmMessage;
import club.weldebex.tcp.parser.data.ChatSendMessage;
import club.weldebex.tcp.parser.data.ChatServerMessage;
import club.weldebex.tcp.parser.data.GetCarListServerObject;
import club.weldebex.tcp.parser.data.ITCPServerObject;
import club.weldebex.tcp.parser.data.PaymentStatus;
import club.weldebex.tcp.parser.data.ProtocolDescriptionServerObject;
import club.weldebex.tcp.parser.data.RentCarServerObject;
import club.weldebex.tcp.parser.data.UnlockNavMsgServerObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TCPServerResponseParser {

    private static final Logger logger = LoggerFactory.getLogger(TCPServerResponseParser.class);

    /**
     * True once two lines have gone through parse since the last reset; the content of the
     * authorization answer is not checked here.
     */
    public boolean isAuthorized() {
        return currentAuthorizationState == AuthorizationState.AUTHORIZED;
    }

    private enum AuthorizationState {
        WAITING_PROTOCOL_DESCRIPTION,
        WAITING_AUTHORIZATION_ANSWER,
        AUTHORIZED
    }

    /**
     * Current handshake step; only reset() and parse() change it.
     */
    private AuthorizationState currentAuthorizationState;

    /**
     * Starts in the waiting-for-protocol-description state, the same state reset() restores.
     */
    public TCPServerResponseParser() {
        reset();
    }

    public void reset() {
        currentAuthorizationState = AuthorizationState.WAITING_PROTOCOL_DESCRIPTION;
    }

    public ITCPServerObject parse(String rawServerData) {
        logger.debug("parse: " + rawServerData);

        switch (currentAuthorizationState) {
            case WAITING_PROTOCOL_DESCRIPTION:
                // The state advances before the object is built, so a first line that fails in
                // create still counts as the protocol description.
                currentAuthorizationState = AuthorizationState.WAITING_AUTHORIZATION_ANSWER;
                return ProtocolDescriptionServerObject.create(rawServerData);
            case WAITING_AUTHORIZATION_ANSWER:
                currentAuthorizationState = AuthorizationState.AUTHORIZED;
                return AuthorizationAnswerServerObject.create(rawServerData);
            case AUTHORIZED:
                // Tags are tested in this order and the first match wins. "$GetCarList" has no
                // colon, so any line beginning with those characters matches it. A line such as
                // "$Unknown:1" matches none and falls through to the null return.
                if (rawServerData.startsWith("$GetCarList")) {
                    return GetCarListServerObject.create(rawServerData);
                }
                if (rawServerData.startsWith("$RentCar:")) {
                    return RentCarServerObject.create(rawServerData);
                }
                if (rawServerData.startsWith("$CarControl:")) {
                    return CarControlServerObject.create(rawServerData);
                }
                if (rawServerData.startsWith("$RentCarEnd:")) {
                    return CancelRentCarServerObject.create(rawServerData);
                }
                if (rawServerData.startsWith("$ClientConfig:")) {
                    return UnlockNavMsgServerObject.create(rawServerData);
                }
                if (rawServerData.startsWith("$GetCarInfo:")) {
                    return CarInfoServerObject.create(rawServerData);
                }
                if (rawServerData.startsWith("$GetPaymentInfo:")) {
                    return PaymentStatus.create(rawServerData);
                }
                if (rawServerData.startsWith("$ChatSendMessage:")) {
                    return ChatSendMessage.create(rawServerData);
                }
                if (rawServerData.startsWith("$ChatServerMessage:")) {
                    return ChatServerMessage.create(rawServerData);
                }
                if (rawServerData.startsWith("$ChatSendConfirm:")) {
                    return ChatConfirmMessage.create(rawServerData);
                }

                break;
        }

        // Null means an unrecognised line after authorization; the state stays AUTHORIZED, so
        // parsing goes on with the next line.
        return null;
    }


}
