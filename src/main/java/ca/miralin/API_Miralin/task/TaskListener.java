package ca.miralin.API_Miralin.task;

/**
 * Marker type only. TaskAbstract stores one, and each task casts it to its own sub-interface.
 */
public interface TaskListener {

    /**
     * interface sans fonction car il est seulement le parent des autre listener
     */
}
