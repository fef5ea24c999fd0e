/*
 * Holds the score of one URL for ServerSelect. A new node starts at 10000, which getApiServer
 * treats as untested.
 */
package com.ralsatec.global.serverselect;

public class ServerNode {
    int[] hisScore;

    int avgScore;

    /**
     * 最好评分
     */
    int bestScore;

    String url;

    public ServerNode(String url) {
        this.url = url;
        this.avgScore = 10000;
    }

    public int getScore() {
        return avgScore;
    }
}
