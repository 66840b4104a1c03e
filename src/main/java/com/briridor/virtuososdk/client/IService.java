package com.briridor.virtuososdk.client;

/**
 * The application's connection to the download service.
 */
public interface IService {

    /** Told when the connection to the service is made or lost. */
    interface IConnectionObserver {
        void connected();

        void disconnected();
    }

    /** Binds to the service; true when the bind request was accepted. */
    boolean bind();

    void unbind();

    boolean isBound();

    void setConnectionObserver(IConnectionObserver observer);

    /** The download engine status (see VirtuosoEngineStatus). */
    int getStatus() throws ServiceException;

    void pauseDownloads() throws ServiceException;

    void resumeDownloads() throws ServiceException;

    double getCurrentThroughput() throws ServiceException;

    double getOverallThroughput() throws ServiceException;

    double getWindowedThroughput() throws ServiceException;
}
