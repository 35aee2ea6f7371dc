package com.syratec.search.services.migration.interfaces;

import com.syratec.search.services.migration.impl.IndexInteractionsParameters;

/** The interface for Interaction Indexer. */
public interface IInteractionIndexer {
    /**
     * Index all interactions for domain.
     *
     * @param parameters the IndexInteractionsParameters
     * @return total indexed interactions in elastic
     */
    int indexInteractions(IndexInteractionsParameters parameters);
}
