/*
 * Builds one email interaction record for search by reading the interaction row from the database
 * and filling a new result object field by field. An empty external email id means the whole email
 * is read from the database. Otherwise only the metadata is read there, and the subject, body and
 * attachment names come from the email API. Helper setters each translate one kind of id (person,
 * profile, group, worker, disposition) through a mapper or cache provider. Most of them log lookup
 * failures and fall back to -1 or a default object, so one failed lookup does not stop the read.
 * Call order matters: setWorkedById must run before setDispositionByWorkedById, and the cloud
 * content step runs after setCampaign.
 */
package com.syratec.search.db;

import com.syratec.search.cache.AuthorInfoProvider;
import com.syratec.search.cache.DispositionInfoProvider;
import com.syratec.search.cache.DispositionUnifiedInfoProvider;
import com.syratec.search.email.svc.GenericEmailClient;
import com.syratec.search.exceptions.InvalidInteractionException;
import com.syratec.search.mappers.GroupToSkillMapper;
import com.syratec.search.mappers.InteractionDataProcessor;
import com.syratec.search.mappers.PersonToVccAuthorIdMapper;
import com.syratec.search.mappers.ProfileToCampaignMapper;
import com.syratec.search.mappers.SccUserIdToVccUserIdMapper;
import com.syratec.search.mappers.TenantToDomainMapper;
import com.syratec.search.model.InteractionEmailWithSanitizedData;
import com.syratec.search.model.db.AuthorInfo;
import com.syratec.search.model.db.DispositionInfo;
import com.syratec.search.model.db.InteractionData;
import com.syratec.search.model.db.InteractionTags;
import com.syratec.service.clients.EmailApiClient;
import com.syratec.services.email.api.models.FullEmail;
import com.syratec.text.common.DispositionType;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class InteractionDatabaseReader {

	private static final Logger LOG = LoggerFactory.getLogger(InteractionDatabaseReader.class);

	/**
	 * Shared log format for lookup failures; the placeholder takes the interaction id.
	 */
	private static final String EXCEPTION = "Exception for interaction: [{}]";

	@Autowired
	DatabaseProvider databaseProvider;
	@Autowired
	private InteractionDataProcessor interactionDataProcessor;
	@Autowired
	PersonToVccAuthorIdMapper personToVccAuthorIdMapper;
	@Autowired
	TenantToDomainMapper tenantToDomainMapper;
	@Autowired
	ProfileToCampaignMapper profileToCampaignMapper;
	@Autowired
	GroupToSkillMapper groupToSkillMapper;
	@Autowired
	SccUserIdToVccUserIdMapper sccUserIdToVccUserIdMapper;
	@Autowired
	DispositionInfoProvider dispositionInfoProvider;
	@Autowired
	DispositionUnifiedInfoProvider dispositionUnifiedInfoProvider;
	@Autowired
	AuthorInfoProvider authorInfoProvider;
	@Autowired
	EmailApiClient emailApiClient;
	@Autowired
	GenericEmailClient genericEmailClient;


	/**
	 * The only public entry point, and the one place where a missing interaction is turned into an
	 * InvalidInteractionException. The result is a fresh object owned by the caller.
	 */
	public InteractionEmailWithSanitizedData getInteractionEmailWithSanitizedDataById(final long tenantId,
																					  final String interactionId,
																					  final long mediaType,
																					  String externalEmailId) throws ExecutionException, InvalidInteractionException {
		InteractionData interactionData = null;
		// If external email id is empty then email is on premise, we get full data from DB
		if(StringUtils.isAllEmpty(externalEmailId)) {
			interactionData = databaseProvider.getInteractionData(tenantId, interactionId, mediaType);
		} else {
			// Otherwise we get details from DB and full content from Cloud
			interactionData = databaseProvider.getInteractionPartialData(tenantId, interactionId, mediaType);
		}
		// A blank id in the returned row is treated as "not found" and stops the build before any
		// mapping runs.
		if (StringUtils.isBlank(interactionData.getId())) {
			throw new InvalidInteractionException("No data for interaction:" + interactionId);
		}
		final InteractionEmailWithSanitizedData interaction = new InteractionEmailWithSanitizedData();

		interaction.setId(interactionData.getId());
		interaction.setTenantId(interactionData.getTenantId());
		interaction.setStartTime(interactionData.getStartTime());
		interaction.setDatePublished(interactionData.getDatePublished());
		interaction.setMediatype(interactionData.getMediatype());

		// Only the three-argument setAuthor below uses this domain id; the cloud step looks the
		// domain up again from tenantId.
		long domainId = tenantToDomainMapper.getDomainFromTenantId(interactionData.getTenantId());

		// The three-argument overload sets the contact id from the person id. The two-argument
		// call further down fills the author's name and email.
		setAuthor(interactionData, interaction, domainId);
		setCampaign(interactionData, interaction);
		setSkill(interactionData, interaction);
		// Must run before the next call, which copies the mapped worked-by id already stored on
		// the result.
		setWorkedById(interactionData, interaction);
		setDispositionByWorkedById(interactionData, interaction);
		setAuthor(interactionData, interaction);
		setTags(interactionData, interaction);
		setDisposition(interactionData, interaction);
		setParkedEmails(interactionData, interaction);
		interaction.setTopicName(interactionData.getTopicName());

		// If external email id is empty then email is on premise, we get full data from DB
		if(StringUtils.isAllEmpty(externalEmailId)) {
			interaction.setTitle(interactionData.getTitle());
			// Both the sanitized and the raw body are kept. Attachment names are parsed from the
			// raw database body, with the interaction id passed along.
			interaction.setSanitizedFullData(interactionDataProcessor.sanitizeFullData(interactionData.getFullData()));
			interaction.setFullData(interactionData.getFullData());
			interaction.setAttachmentNames(
					interactionDataProcessor.getAttachmentNamesFromFullData(interaction.getId(), interactionData.getFullData()));
			// Sets the campaign again from the profile id, using the same mapping as the earlier
			// call.
			setCampaign(interactionData, interaction);
		} else {
			// Otherwise we get full content from Cloud
			setEmailContentsFromCloud(tenantId, interaction, externalEmailId);
		}
		LOG.debug("Got interaction from DB interactionId:[{}]", interaction.getId());

		return interaction;
	}

	private void setParkedEmails(InteractionData interactionData, InteractionEmailWithSanitizedData interaction) {
		// The boolean park flag is stored as 1 or 0.
		interaction.setIsParked(interactionData.isParked()?1:0);
		interaction.setParkStartTime(interactionData.getParkStartTime());
		interaction.setParkEndTime(interactionData.getParkEndTime());
	}

	/**
	 * When the email is null, or when IOException or ExecutionException is caught and logged, the
	 * title, body, sanitized body and attachment names stay unset. The metadata taken from the
	 * database is still returned.
	 */
	private void setEmailContentsFromCloud(final long tenantId, InteractionEmailWithSanitizedData interaction, String externalEmailId) {
		// if email on cloud we need to load full content and attachments info from Cloud
		try {
			String domainId = Long.toString(tenantToDomainMapper.getDomainFromTenantId(tenantId));
			FullEmail email = emailApiClient.retrieveFullEmail(domainId, externalEmailId, false);
			if (email != null) {
				interaction.setTitle(email.getSubject());
				interaction.setAttachmentNames(genericEmailClient.getAttachmentsNamesFromCloud(domainId, externalEmailId, email.getAttachments()));
				// The body is fetched for the first content type listed on the email only.
				interaction.setFullData(genericEmailClient.getEmailFullDataFromCloud(domainId, externalEmailId,
						email.getContentTypes().get(0)));
				// The downloaded body goes through sanitizeText, while the database path uses
				// sanitizeFullData.
				interaction.setSanitizedFullData(interactionDataProcessor.sanitizeText(interaction.getFullData()));
				// This replaces the campaign mapped from the profile id earlier, so it must run
				// after setCampaign. An email with no campaign keeps the profile's campaign.
				if (!StringUtils.isBlank(email.getCampaignId())) {
					interaction.setCampaignId(Long.parseLong(email.getCampaignId()));
				}
			}
		} catch (IOException | ExecutionException e) {
			LOG.error("Failed to retrieve email for emailId[{}]", externalEmailId, e);
		}
	}

	/**
	 * Starts from NOT_DEFINED with a closed default. If a lookup throws, the id assigned just
	 * before it is kept but the default close flag stays. For example, a failed unified lookup for
	 * ext id 7 leaves id 7 with close 1.
	 */
	private void setDisposition(final InteractionData interactionData, final InteractionEmailWithSanitizedData interaction) {
		DispositionInfo dispositionInfo = new DispositionInfo();
		dispositionInfo.setClose(1);
		long dispositionId = DispositionType.DISPOSITION_NOT_DEFINED.getId();
		try {
			// For unified dispositions the external id is used as is, with no check against the
			// sentinel values.
			if (interactionData.getIsUnifiedDisposition() == 1) {
				LOG.debug("Disposition[{}] is unified. Read from VCC DB if it is close one.", interactionData.getDispositionIdExt());
				dispositionId = interactionData.getDispositionIdExt();
				dispositionInfo = getUnifiedDispositionInfo(interactionData.getTenantId(), interactionData.getDispositionIdExt());
			} else {
				// The external id wins unless it is one of the two sentinels. In that case the
				// internal dispositionId decides the outcome.
				if (interactionData.getDispositionIdExt() != DispositionType.DISPOSITION_NO_DISPOSITION.getId()
						&& interactionData.getDispositionIdExt() != DispositionType.DISPOSITION_NOT_DEFINED.getId()) {
					dispositionId = interactionData.getDispositionIdExt();
					dispositionInfo = getDispositionInfo(interactionData.getTenantId(), interactionData.getDispositionIdExt());
				} else if (interactionData.getDispositionId() == DispositionType.DISPOSITION_NO_DISPOSITION.getId()) {
					dispositionInfo.setClose(1);
					dispositionId = interactionData.getDispositionId();
				} else if (interactionData.getDispositionId() == DispositionType.DISPOSITION_NOT_DEFINED.getId()) {
					dispositionInfo.setClose(0);
					dispositionId = interactionData.getDispositionId();
				} else {
					dispositionId = interactionData.getDispositionId();
					dispositionInfo = getDispositionInfo(interactionData.getTenantId(), interactionData.getDispositionId());
				}
			}
		} catch (Exception e) {
			LOG.error(EXCEPTION, interaction.getId(), e);
		}
		interaction.setDispositionId(dispositionId);
		interaction.setIsCloseDisposition(dispositionInfo.isClose());
	}

	private DispositionInfo getDispositionInfo(final long tenantId, final long dispositionId) throws ExecutionException {
		return dispositionInfoProvider.getDispositionInfo(tenantId, dispositionId);
	}

	private DispositionInfo getUnifiedDispositionInfo(final long tenantId, final long dispositionId) throws ExecutionException {
		return dispositionUnifiedInfoProvider.getUnifiedDispositionInfo(tenantId, dispositionId);
	}

	/**
	 * Manual tags override computed scores. byteValue narrows the manual value to the same byte
	 * range used for the scores.
	 */
	private void setTags(final InteractionData interactionData, final InteractionEmailWithSanitizedData interaction) {
		final InteractionTags interactionTags = databaseProvider.getInteractionTagsInDb(interactionData.getTenantId(),
																						interactionData.getId());
		if (interactionTags.getManualSentiment() != null) {
			interaction.setSentiment(interactionTags.getManualSentiment().byteValue());
		} else {
			interaction.setSentiment(interactionTags.getSentimentScore());
		}
		if (interactionTags.getManualSpam() != null) {
			interaction.setSpam(interactionTags.getManualSpam().byteValue());
		} else {
			interaction.setSpam(interactionTags.getSpamScore());
		}
	}

	/**
	 * If the lookup throws, a new empty AuthorInfo supplies the name and email, so the read
	 * continues instead of failing.
	 */
	private void setAuthor(final InteractionData interactionData, final InteractionEmailWithSanitizedData interaction) {
		AuthorInfo authorInfo = new AuthorInfo();
		try {
			authorInfo = authorInfoProvider.getAuthorInfo(interactionData.getTenantId(), interactionData.getPersonId());
		} catch (Exception e) {
			LOG.error(EXCEPTION, interaction.getId(), e);
		}
		interaction.setFirstName(authorInfo.getFirstName());
		interaction.setLastName(authorInfo.getLastName());
		interaction.setEmail(authorInfo.getEmail());
	}

	private void setDispositionByWorkedById(final InteractionData interactionData, final InteractionEmailWithSanitizedData interaction) {
		// -1 marks "no disposition worker" whenever the disposition is NOT_DEFINED. Otherwise it is
		// the agent's VCC id set by setWorkedById, the id that disposition events and searches use.
		if (interactionData.getDispositionId() != DispositionType.DISPOSITION_NOT_DEFINED.getId()) {
			interaction.setLastDispositionByWorkedById(interaction.getWorkedByid());
		} else {
			interaction.setLastDispositionByWorkedById(-1L);
		}
	}

	/**
	 * Only ids above 1 are mapped. For example, 42 becomes its mapped user id, while 1, 0 or -1
	 * are copied unchanged. A mapping failure leaves -1.
	 */
	private void setWorkedById(final InteractionData interactionData, final InteractionEmailWithSanitizedData interaction) {
		long vccUserId = -1;
		try {
			if (interactionData.getWorkedByid() > 1L) {
				vccUserId = sccUserIdToVccUserIdMapper.getVccUserIdFromSccId(interactionData.getTenantId(), interactionData.getWorkedByid());
			} else {
				vccUserId = interactionData.getWorkedByid();
			}
		} catch (ExecutionException e) { LOG.error(EXCEPTION, interaction.getId(), e); }
		interaction.setWorkedByid(vccUserId);
	}

	/**
	 * A group id of -1 means no group and skips the lookup. Both that case and a failed lookup
	 * give skill id -1.
	 */
	private void setSkill(final InteractionData interactionData, final InteractionEmailWithSanitizedData interaction) {
		long skillId = -1;
		try {
			if (interactionData.getGroupId() != -1) {
				skillId = groupToSkillMapper.getSkillFromGroupId(interactionData.getTenantId(), interactionData.getGroupId());
			}
		} catch (ExecutionException e) { LOG.error(EXCEPTION, interaction.getId(), e); }
		interaction.setSkillId(skillId);
	}

	/**
	 * A failed mapping leaves campaign id -1. For cloud emails it can later be replaced by the
	 * email's own campaign id.
	 */
	private void setCampaign(final InteractionData interactionData, final InteractionEmailWithSanitizedData interaction) {
		long campaignId = -1;
		try {
			campaignId = profileToCampaignMapper.getCampaignFromProfileId
													(interactionData.getTenantId(), interactionData.getProfileId());
		} catch (ExecutionException e) { LOG.error(EXCEPTION, interaction.getId(), e); }
		interaction.setCampaignId(campaignId);
	}

	/**
	 * A blank person id is logged and stored unchanged as the contact id. If the mapping throws,
	 * the raw person id is kept instead of the mapped author id.
	 */
	private void setAuthor(final InteractionData interactionData, final InteractionEmailWithSanitizedData interaction,
						   final long domainId)  {
		String authorId = interactionData.getPersonId();
		try {
			if (!StringUtils.isBlank(interactionData.getPersonId())) {
				authorId = personToVccAuthorIdMapper.getVccAuthorIdFromPersonId(domainId, interactionData.getPersonId());
			} else {
				LOG.error("No personId found for interaction:{}", interaction.getId());
			}
		} catch (ExecutionException e) {
			LOG.error(EXCEPTION, interaction.getId(), e);
		}
		interaction.setFive9ContactId(authorId);
	}


}
