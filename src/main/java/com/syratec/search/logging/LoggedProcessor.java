/*
 * Base Camel processor that fills the shared LoggingContext from the exchange, runs the subclass's
 * loggedProcess, and then clears the context. Both mappers are fetched from the Spring context
 * when a subclass is constructed, so ApplicationContextProvider must already hold that context.
 * Identifiers come from a SearchEvent body when the body converts to one, and otherwise from the
 * domainId and interactionId headers; the agentId and action headers are used in both cases. Any
 * failure while building the context is logged and swallowed, so loggedProcess still runs with
 * whatever context was set.
 */
package com.syratec.search.logging;

import com.syratec.foundation.logging.ILoggingInteractionContext;
import com.syratec.foundation.logging.LoggingContext;
import com.syratec.search.ApplicationContextProvider;
import com.syratec.search.api.SearchEvent;
import com.syratec.search.mappers.DomainToTenantMapper;
import com.syratec.search.mappers.TenantToDomainMapper;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract class that sets and resets logging context
 */
public abstract class LoggedProcessor implements Processor {
	private static final Logger LOG = LoggerFactory.getLogger(LoggedProcessor.class);

	private final DomainToTenantMapper domainToTenantMapper;
	/**
	 * Field initialisers run before the constructor body, so both bean lookups happen at
	 * construction time.
	 */
	private final TenantToDomainMapper tenantToDomainMapper = ApplicationContextProvider.getApplicationContext().getBean(TenantToDomainMapper.class);

	public LoggedProcessor() {
		this.domainToTenantMapper = ApplicationContextProvider.getApplicationContext().getBean(DomainToTenantMapper.class);
	}

	@Override
	public final void process(Exchange exchange) throws Exception {
		try {
			LoggingInteractionContext loggingInteractionContext = new LoggingInteractionContext();

			SearchEvent<?> searchEvent = exchange.getIn().getBody(SearchEvent.class);
			if (searchEvent != null) {
				loggingInteractionContext.setInteractionId(searchEvent.getInteractionId());
				loggingInteractionContext.setDomainId(tenantToDomainMapper.getDomainFromTenantId(searchEvent.getTenantId()));
				loggingInteractionContext.setTenantId(searchEvent.getTenantId());
				loggingInteractionContext.setMediaType((int) searchEvent.getMediaType());
				// The event type is written straight into LoggingContext as the message ID, before
				// the interaction context is injected.
				LoggingContext.setLogContext(LoggingContext.Field.MSG_ID, searchEvent.getEventType());
			} else {
				final Object domainIdObj = exchange.getIn().getHeader("domainId");
				if (domainIdObj != null) {
					// The header must be a String of digits, e.g. "42" gives 42; a non-String
					// value or non-numeric text throws, and the catch below then skips the
					// agentId, injection and action steps.
					final long domainId = Long.parseLong((String) domainIdObj);
					final long tenantId = domainToTenantMapper.getTenantFromDomainId(domainId);
					loggingInteractionContext.setDomainId(domainId);
					loggingInteractionContext.setTenantId(tenantId);
				}

				final Object interactionIdObj = exchange.getIn().getHeader("interactionId");
				if (interactionIdObj != null) {
					loggingInteractionContext.setInteractionId((String) interactionIdObj);
				}
			}

			final Object agentIdObj = exchange.getIn().getHeader("agentId");
			if (agentIdObj != null) {
				// Any header type is accepted and stored through toString.
				loggingInteractionContext.setUserId(agentIdObj.toString());
			}

			// Injected only after every available field has been set, since later setter calls on
			// this object would come too late.
			LoggingContext.injectInteractionContext(loggingInteractionContext);

			final Object action = exchange.getIn().getHeader("action");
			if (action != null) {
				LoggingContext.setLogContext(LoggingContext.Field.ACTION, action);
			}
		} catch (Exception e) {
			// The exception is logged and not rethrown, so a bad header never stops the exchange
			// from being processed.
			LOG.error("Exception", e);
		}

		// Clearing here, also when loggedProcess throws, keeps this exchange's fields from leaking
		// into later log lines on the same thread.
		try {
			loggedProcess(exchange);
		} finally {
			LoggingContext.clearAllContext();
		}
	}

	public abstract void loggedProcess(Exchange exchange) throws Exception;

	/**
	 * Holder passed to LoggingContext; boxed fields stay null when the exchange gave no value for
	 * them.
	 */
	private static class LoggingInteractionContext implements ILoggingInteractionContext {
		private Long domainId;
		private Long tenantId;
		private String interactionId;
		private String userId;
		private Integer mediaType;

		public void setDomainId(Long domainId) {
			this.domainId = domainId;
		}

		public void setTenantId(Long tenantId) {
			this.tenantId = tenantId;
		}

		public void setInteractionId(String interactionId) {
			this.interactionId = interactionId;
		}

		public void setUserId(String userId) { this.userId = userId; }

		public void setMediaType(Integer mediaType) {
			this.mediaType = mediaType;
		}

		@Override
		public Long getDomainId() {
			return domainId;
		}

		@Override
		public Long getTenantId() {
			return tenantId;
		}

		@Override
		public String getInteractionId() {
			return interactionId;
		}

		@Override
		public Integer getMediaType() {
			return mediaType;
		}

		@Override
		public String getUserId() {
			return userId;
		}
	}
}
