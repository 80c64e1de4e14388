/*
 * Maps each car action to the text line written over TCP: the "$CarControl" prefix, the action
 * name and a CRLF ending. The map is built once in the static block and wrapped as unmodifiable,
 * so later lookups cannot change it.
 */
package club.weldebex.service.car.impl.utils;

import club.weldebex.service.car.listeners.ITCPCarHandler;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Словарь TCP сообщений, которые маяк принимает
 * Используется обхектом TCPCarHandler
 */
public class CarHandlerTCPCommandsDictionary {

    private static final Map<ITCPCarHandler.TCPCarHandlerAction, String> COMMANDS;

    static {
        Map<ITCPCarHandler.TCPCarHandlerAction, String> tempMap = new HashMap<>();

        //Команды управления службами маяка
        tempMap.put(ITCPCarHandler.TCPCarHandlerAction.BLINK, "$CarControl BLINK\r\n");
        tempMap.put(ITCPCarHandler.TCPCarHandlerAction.HORN, "$CarControl HORN\r\n");

        COMMANDS = Collections.unmodifiableMap(tempMap);
    }

    /**
     * Returns null for a null key or for any action that has no entry.
     */
    public static String getCommand(ITCPCarHandler.TCPCarHandlerAction key) {
        return COMMANDS.get(key);
    }
}
