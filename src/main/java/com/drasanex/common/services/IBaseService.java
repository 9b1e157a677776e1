package com.drasanex.common.services;

/**
 * All services basic interface.
 */
public interface IBaseService {
    /**
     * To start the service, use {@link #stop()} to stop the service.
     *
     * @return {@code true} If execute success, otherwise {@code false}.
     */
    boolean start();

    /**
     * To stop the service.
     *
     * @return {@code true} If execute success, otherwise {@code false}.
     */
    boolean stop();
}
