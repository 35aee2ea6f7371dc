/*
 * Extends Camel's default exchange formatter so log output uses a short context prefix and has
 * search query text removed. The prefix comes from getContextInfo, which reads the domainId,
 * operation and action headers and the body when it converts to SearchEvent or
 * RestSearchRequestBody. RouteLogUtils also calls getContextInfo directly to prefix its own logger
 * lines.
 */
package com.syratec.search.logging;

import com.syratec.search.api.SearchEvent;
import com.syratec.search.model.RestSearchRequestBody;

import java.util.Map;

import org.apache.camel.Exchange;
import org.apache.camel.Message;
import org.apache.camel.support.processor.DefaultExchangeFormatter;
import org.springframework.stereotype.Component;

@Component("logFormatter")
public class LogExchangeFormatter extends DefaultExchangeFormatter {

	private static final String DOMAIN_ID_PREFIX = "D:";
	private static final String INTERACTION_ID_PREFIX = "I:";
	private static final String SEARCH_REQUEST = "SEARCH_REQUEST:";
	private static final String ELASTIC_OPERATION_PREFIX = "ELASTIC_OPERATION:";
	private static final String ACTION_PREFIX = "ACTION:";
	/**
	 * The lazy match stops at the first closing quote and needs a comma after it, e.g.
	 * {"query":"abc","size":10} becomes {"size":10}, while a query that is the last field is left
	 * unchanged.
	 */
	private static final String SEARCH_TEXT_TO_REPLACE = "\"query\":\"(.*?)\",";
	private static final String SEARCH_TEXT_TO_REPLACE_BY = "";

	@Override
	public String format(Exchange exchange) {
		String formatted = super.format(exchange);
		formatted = formatted.replaceAll(SEARCH_TEXT_TO_REPLACE, SEARCH_TEXT_TO_REPLACE_BY);

		// The prefix is prepended after the replacement, so the regex applies only to the default
		// formatter's output.
		return getContextInfo(exchange) + formatted;
	}

	public String getContextInfo(Exchange exchange) {
		final Message in = exchange.getIn();

		// Field order is fixed, and each piece is either empty or ends with a space, e.g. headers
		// domainId=42 and action=delete give "D:42 ACTION:delete ".
		return appendDomainId(in) + appendInteractionId(in) + appendSearchRequest(in) + appendElasticOperation(in) + appendAction(in);
	}

	private String appendDomainId(Message in) {
		if (in.hasHeaders()) {
			final Map<String, Object> headers = in.getHeaders();
			if (headers.containsKey("domainId")) {
				return DOMAIN_ID_PREFIX + headers.get("domainId").toString() + " ";
			}
		}
		return "";
	}

	private String appendSearchRequest(Message in) {
		// Camel's typed getBody returns null when the body cannot be converted, which yields an
		// empty piece here.
		final RestSearchRequestBody searchRequest = in.getBody(RestSearchRequestBody.class);

		if (searchRequest != null) {
			return SEARCH_REQUEST + searchRequest.toString() + " ";
		}
		return "";
	}

	private String appendInteractionId(Message in) {
		final SearchEvent<?> event = in.getBody(SearchEvent.class);

		if (event != null) {
			return INTERACTION_ID_PREFIX + event.getInteractionId() + " ";
		}
		return "";
	}

	private String appendElasticOperation(Message in) {
		if (in.hasHeaders()) {
			final Map<String, Object> headers = in.getHeaders();

			if (headers.containsKey("operation")) {
				return ELASTIC_OPERATION_PREFIX + headers.get("operation").toString() + " ";
			}
		}
		return "";
	}

	private String appendAction(Message in) {
		if (in.hasHeaders()) {
			final Map<String, Object> headers = in.getHeaders();

			if (headers.containsKey("action")) {
				return ACTION_PREFIX + headers.get("action").toString() + " ";
			}
		}
		return "";
	}
}
