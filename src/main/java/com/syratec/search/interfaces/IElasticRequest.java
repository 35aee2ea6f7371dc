package com.syratec.search.interfaces;

import org.elasticsearch.action.DocWriteRequest;

/**
 * Interface which provide abstraction for Elastic request.
 */
public interface IElasticRequest {

    <T> DocWriteRequest<T> createRequest(final String indexId);
}
