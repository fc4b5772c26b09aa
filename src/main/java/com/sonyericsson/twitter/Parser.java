package com.sonyericsson.twitter;

import java.util.Vector;

/**
 * Abstract definition of a parser. Every type of parsing that is done should
 * implement this interface. Parsing can be done directly and on chunks. It also
 * provides the ability to cancel the parsing.
 *
 */
public interface Parser {

    /**
     * Parse the whole rss data.
     *
     * @param data the whole rss-data
     * @return a vector containing all parsed items
     */
    Vector parse(String data);

    /**
     * Cancel the current parsing.
     */
    void cancel();

    /**
     * Gets the parser type
     *
     * @return the parser type
     */
    String getType();

    /**
     * Init a partial parsing.
     */
    void startParse();

    /**
     * Parses a partial rss item.
     *
     * @param chunk a chunck of the rss data
     * @return number of parsed items
     */
    int parsePartial(String chunk);

    /**
     * Finish a partial parsing.
     *
     * @return a vector containing all parsed items
     */
    Vector finishParse();

    /**
     * Get the number of parsed items
     *
     * @return number of parsed items
     */
    int getRead();


    /**
     * Is parsing cancelled
     *
     * @return true if parsing is cancelled else false
     */
    boolean isCancelled();
}
