package com.dynatrace.diagnostics.server.shared.license.ws.licensews;

import java.util.List;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/**
 * The name and target namespace must match the portType in the service's WSDL. ObjectFactory is
 * listed so that JAXB also binds the generated types that the method signatures don't name
 * directly. The enums LicenseType and LockModeType use a different namespace.
 */
@WebService(name = "LicenseSelfServiceWebservice", targetNamespace = "http://license.webservice.dtmanager.dynatrace.com/")
@XmlSeeAlso({ ObjectFactory.class })
public interface LicenseSelfServiceWebservice {


    /**
     *
     * @param comment
     * @param activationKey
     * @param licenseKey
     * @param userId
     * @param token
     * @return
     *     returns com.dynatrace.diagnostics.server.shared.license.ws.licensews.RemoteLicense
     * @throws MailingException_Exception
     * @throws LicensingException_Exception
     * @throws LicenseNotFoundException_Exception
     * @throws LicenseNotLicensedToUserException_Exception
     * @throws LicenseAlreadyDeactivatedException_Exception
     * @throws LicenseAlreadyActivatedException_Exception
     * @throws UserNotFoundException_Exception
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "activateLicense", targetNamespace = "http://license.webservice.dtmanager.dynatrace.com/", className = "com.dynatrace.diagnostics.server.shared.license.ws.licensews.ActivateLicense")
    @ResponseWrapper(localName = "activateLicenseResponse", targetNamespace = "http://license.webservice.dtmanager.dynatrace.com/", className = "com.dynatrace.diagnostics.server.shared.license.ws.licensews.ActivateLicenseResponse")
    public RemoteLicense activateLicense(
        @WebParam(name = "token", targetNamespace = "")
        String token,
        @WebParam(name = "userId", targetNamespace = "")
        String userId,
        @WebParam(name = "licenseKey", targetNamespace = "")
        String licenseKey,
        @WebParam(name = "activationKey", targetNamespace = "")
        String activationKey,
        @WebParam(name = "comment", targetNamespace = "")
        String comment)
        throws LicenseAlreadyActivatedException_Exception, LicenseAlreadyDeactivatedException_Exception, LicenseNotFoundException_Exception, LicenseNotLicensedToUserException_Exception, LicensingException_Exception, MailingException_Exception, UserNotFoundException_Exception
    ;

    /**
     *
     * @param comment
     * @param deactivationKey
     * @param activationKey
     * @param licenseKey
     * @param userId
     * @param token
     * @throws LicensingException_Exception
     * @throws DeactivationKeyMismatchException_Exception
     * @throws LicenseNotFoundException_Exception
     * @throws LicenseNotLicensedToUserException_Exception
     * @throws LicenseAlreadyDeactivatedException_Exception
     * @throws LicenseAlreadyActivatedException_Exception
     * @throws UserNotFoundException_Exception
     * @throws MailingException_Exception
     * @throws Exception_Exception
     */
    @WebMethod
    @RequestWrapper(localName = "deactivateLicense", targetNamespace = "http://license.webservice.dtmanager.dynatrace.com/", className = "com.dynatrace.diagnostics.server.shared.license.ws.licensews.DeactivateLicense")
    @ResponseWrapper(localName = "deactivateLicenseResponse", targetNamespace = "http://license.webservice.dtmanager.dynatrace.com/", className = "com.dynatrace.diagnostics.server.shared.license.ws.licensews.DeactivateLicenseResponse")
    public void deactivateLicense(
        @WebParam(name = "token", targetNamespace = "")
        String token,
        @WebParam(name = "userId", targetNamespace = "")
        String userId,
        @WebParam(name = "licenseKey", targetNamespace = "")
        String licenseKey,
        @WebParam(name = "activationKey", targetNamespace = "")
        String activationKey,
        @WebParam(name = "deactivationKey", targetNamespace = "")
        String deactivationKey,
        @WebParam(name = "comment", targetNamespace = "")
        String comment)
        throws DeactivationKeyMismatchException_Exception, LicenseAlreadyActivatedException_Exception, LicenseAlreadyDeactivatedException_Exception, LicenseNotFoundException_Exception, LicenseNotLicensedToUserException_Exception, LicensingException_Exception, MailingException_Exception, UserNotFoundException_Exception, Exception_Exception
    ;

    /**
     *
     * @param licenseKey
     * @param userId
     * @param token
     * @return
     *     returns com.dynatrace.diagnostics.server.shared.license.ws.licensews.RemoteLicense
     * @throws LicenseNotFoundException_Exception
     * @throws LicenseNotLicensedToUserException_Exception
     * @throws UserNotFoundException_Exception
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "getLastActivatedLicenseFile", targetNamespace = "http://license.webservice.dtmanager.dynatrace.com/", className = "com.dynatrace.diagnostics.server.shared.license.ws.licensews.GetLastActivatedLicenseFile")
    @ResponseWrapper(localName = "getLastActivatedLicenseFileResponse", targetNamespace = "http://license.webservice.dtmanager.dynatrace.com/", className = "com.dynatrace.diagnostics.server.shared.license.ws.licensews.GetLastActivatedLicenseFileResponse")
    public RemoteLicense getLastActivatedLicenseFile(
        @WebParam(name = "token", targetNamespace = "")
        String token,
        @WebParam(name = "userId", targetNamespace = "")
        String userId,
        @WebParam(name = "licenseKey", targetNamespace = "")
        String licenseKey)
        throws LicenseNotFoundException_Exception, LicenseNotLicensedToUserException_Exception, UserNotFoundException_Exception
    ;

    /**
     *
     * @param licenseKey
     * @param userId
     * @param token
     * @return
     *     returns com.dynatrace.diagnostics.server.shared.license.ws.licensews.RemoteLicense
     * @throws LicenseNotFoundException_Exception
     * @throws LicenseNotLicensedToUserException_Exception
     * @throws UserNotFoundException_Exception
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "getOriginalLicenseFile", targetNamespace = "http://license.webservice.dtmanager.dynatrace.com/", className = "com.dynatrace.diagnostics.server.shared.license.ws.licensews.GetOriginalLicenseFile")
    @ResponseWrapper(localName = "getOriginalLicenseFileResponse", targetNamespace = "http://license.webservice.dtmanager.dynatrace.com/", className = "com.dynatrace.diagnostics.server.shared.license.ws.licensews.GetOriginalLicenseFileResponse")
    public RemoteLicense getOriginalLicenseFile(
        @WebParam(name = "token", targetNamespace = "")
        String token,
        @WebParam(name = "userId", targetNamespace = "")
        String userId,
        @WebParam(name = "licenseKey", targetNamespace = "")
        String licenseKey)
        throws LicenseNotFoundException_Exception, LicenseNotLicensedToUserException_Exception, UserNotFoundException_Exception
    ;

    /**
     *
     * @param reason
     * @param activationKey
     * @param licenseKey
     * @param userId
     * @param token
     * @throws LicensingException_Exception
     * @throws UserNotFoundException_Exception
     */
    @WebMethod
    @RequestWrapper(localName = "createReactivationRequest", targetNamespace = "http://license.webservice.dtmanager.dynatrace.com/", className = "com.dynatrace.diagnostics.server.shared.license.ws.licensews.CreateReactivationRequest")
    @ResponseWrapper(localName = "createReactivationRequestResponse", targetNamespace = "http://license.webservice.dtmanager.dynatrace.com/", className = "com.dynatrace.diagnostics.server.shared.license.ws.licensews.CreateReactivationRequestResponse")
    public void createReactivationRequest(
        @WebParam(name = "token", targetNamespace = "")
        String token,
        @WebParam(name = "userId", targetNamespace = "")
        String userId,
        @WebParam(name = "licenseKey", targetNamespace = "")
        String licenseKey,
        @WebParam(name = "activationKey", targetNamespace = "")
        String activationKey,
        @WebParam(name = "reason", targetNamespace = "")
        String reason)
        throws LicensingException_Exception, UserNotFoundException_Exception
    ;

    /**
     *
     * @param reason
     * @param deactivationKey
     * @param activationKey
     * @param licenseKey
     * @param userId
     * @param token
     * @throws LicensingException_Exception
     * @throws UserNotFoundException_Exception
     * @throws DeactivationKeyMismatchException_Exception
     */
    @WebMethod
    @RequestWrapper(localName = "createDeactivationRequest", targetNamespace = "http://license.webservice.dtmanager.dynatrace.com/", className = "com.dynatrace.diagnostics.server.shared.license.ws.licensews.CreateDeactivationRequest")
    @ResponseWrapper(localName = "createDeactivationRequestResponse", targetNamespace = "http://license.webservice.dtmanager.dynatrace.com/", className = "com.dynatrace.diagnostics.server.shared.license.ws.licensews.CreateDeactivationRequestResponse")
    public void createDeactivationRequest(
        @WebParam(name = "token", targetNamespace = "")
        String token,
        @WebParam(name = "userId", targetNamespace = "")
        String userId,
        @WebParam(name = "licenseKey", targetNamespace = "")
        String licenseKey,
        @WebParam(name = "activationKey", targetNamespace = "")
        String activationKey,
        @WebParam(name = "deactivationKey", targetNamespace = "")
        String deactivationKey,
        @WebParam(name = "reason", targetNamespace = "")
        String reason)
        throws DeactivationKeyMismatchException_Exception, LicensingException_Exception, UserNotFoundException_Exception
    ;

    /**
     *
     * @param userId
     * @param token
     * @return
     *     returns java.util.List<com.dynatrace.diagnostics.server.shared.license.ws.licensews.LicenseRecord>
     * @throws Exception_Exception
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "getLicensesWithPossibleWorkflowsOfUser", targetNamespace = "http://license.webservice.dtmanager.dynatrace.com/", className = "com.dynatrace.diagnostics.server.shared.license.ws.licensews.GetLicensesWithPossibleWorkflowsOfUser")
    @ResponseWrapper(localName = "getLicensesWithPossibleWorkflowsOfUserResponse", targetNamespace = "http://license.webservice.dtmanager.dynatrace.com/", className = "com.dynatrace.diagnostics.server.shared.license.ws.licensews.GetLicensesWithPossibleWorkflowsOfUserResponse")
    public List<LicenseRecord> getLicensesWithPossibleWorkflowsOfUser(
        @WebParam(name = "token", targetNamespace = "")
        String token,
        @WebParam(name = "userId", targetNamespace = "")
        String userId)
        throws Exception_Exception
    ;

    /**
     *
     * @param licenseKey
     * @param userId
     * @param token
     * @return
     *     returns com.dynatrace.diagnostics.server.shared.license.ws.licensews.LicenseRecord
     * @throws Exception_Exception
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "getLicenseIfAllowedForUser", targetNamespace = "http://license.webservice.dtmanager.dynatrace.com/", className = "com.dynatrace.diagnostics.server.shared.license.ws.licensews.GetLicenseIfAllowedForUser")
    @ResponseWrapper(localName = "getLicenseIfAllowedForUserResponse", targetNamespace = "http://license.webservice.dtmanager.dynatrace.com/", className = "com.dynatrace.diagnostics.server.shared.license.ws.licensews.GetLicenseIfAllowedForUserResponse")
    public LicenseRecord getLicenseIfAllowedForUser(
        @WebParam(name = "token", targetNamespace = "")
        String token,
        @WebParam(name = "userId", targetNamespace = "")
        String userId,
        @WebParam(name = "licenseKey", targetNamespace = "")
        String licenseKey)
        throws Exception_Exception
    ;

    /**
     *
     * @param userId
     * @param token
     * @return
     *     returns java.util.List<com.dynatrace.diagnostics.server.shared.license.ws.licensews.UemVolumeVoucher>
     * @throws Exception_Exception
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "getUemVolumeVouchersForUser", targetNamespace = "http://license.webservice.dtmanager.dynatrace.com/", className = "com.dynatrace.diagnostics.server.shared.license.ws.licensews.GetUemVolumeVouchersForUser")
    @ResponseWrapper(localName = "getUemVolumeVouchersForUserResponse", targetNamespace = "http://license.webservice.dtmanager.dynatrace.com/", className = "com.dynatrace.diagnostics.server.shared.license.ws.licensews.GetUemVolumeVouchersForUserResponse")
    public List<UemVolumeVoucher> getUemVolumeVouchersForUser(
        @WebParam(name = "token", targetNamespace = "")
        String token,
        @WebParam(name = "userId", targetNamespace = "")
        String userId)
        throws Exception_Exception
    ;

    /**
     *
     * @param userId
     * @param version
     * @param token
     * @return
     *     returns java.util.List<com.dynatrace.diagnostics.server.shared.license.ws.licensews.UemVolumeVoucher>
     * @throws Exception_Exception
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "getUemVolumeVouchersForVersionAndUser", targetNamespace = "http://license.webservice.dtmanager.dynatrace.com/", className = "com.dynatrace.diagnostics.server.shared.license.ws.licensews.GetUemVolumeVouchersForVersionAndUser")
    @ResponseWrapper(localName = "getUemVolumeVouchersForVersionAndUserResponse", targetNamespace = "http://license.webservice.dtmanager.dynatrace.com/", className = "com.dynatrace.diagnostics.server.shared.license.ws.licensews.GetUemVolumeVouchersForVersionAndUserResponse")
    public List<UemVolumeVoucher> getUemVolumeVouchersForVersionAndUser(
        @WebParam(name = "token", targetNamespace = "")
        String token,
        @WebParam(name = "version", targetNamespace = "")
        String version,
        @WebParam(name = "userId", targetNamespace = "")
        String userId)
        throws Exception_Exception
    ;

    /**
     *
     * @param userId
     * @param edition
     * @param token
     * @return
     *     returns java.util.List<com.dynatrace.diagnostics.server.shared.license.ws.licensews.UemVolumeVoucher>
     * @throws Exception_Exception
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "getUemVolumeVouchersForUserAndEdition", targetNamespace = "http://license.webservice.dtmanager.dynatrace.com/", className = "com.dynatrace.diagnostics.server.shared.license.ws.licensews.GetUemVolumeVouchersForUserAndEdition")
    @ResponseWrapper(localName = "getUemVolumeVouchersForUserAndEditionResponse", targetNamespace = "http://license.webservice.dtmanager.dynatrace.com/", className = "com.dynatrace.diagnostics.server.shared.license.ws.licensews.GetUemVolumeVouchersForUserAndEditionResponse")
    public List<UemVolumeVoucher> getUemVolumeVouchersForUserAndEdition(
        @WebParam(name = "token", targetNamespace = "")
        String token,
        @WebParam(name = "userId", targetNamespace = "")
        String userId,
        @WebParam(name = "edition", targetNamespace = "")
        String edition)
        throws Exception_Exception
    ;

    /**
     *
     * @param userId
     * @param edition
     * @param version
     * @param token
     * @return
     *     returns java.util.List<com.dynatrace.diagnostics.server.shared.license.ws.licensews.UemVolumeVoucher>
     * @throws Exception_Exception
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "getUemVolumeVouchersForVersionAndUserAndEdition", targetNamespace = "http://license.webservice.dtmanager.dynatrace.com/", className = "com.dynatrace.diagnostics.server.shared.license.ws.licensews.GetUemVolumeVouchersForVersionAndUserAndEdition")
    @ResponseWrapper(localName = "getUemVolumeVouchersForVersionAndUserAndEditionResponse", targetNamespace = "http://license.webservice.dtmanager.dynatrace.com/", className = "com.dynatrace.diagnostics.server.shared.license.ws.licensews.GetUemVolumeVouchersForVersionAndUserAndEditionResponse")
    public List<UemVolumeVoucher> getUemVolumeVouchersForVersionAndUserAndEdition(
        @WebParam(name = "token", targetNamespace = "")
        String token,
        @WebParam(name = "version", targetNamespace = "")
        String version,
        @WebParam(name = "userId", targetNamespace = "")
        String userId,
        @WebParam(name = "edition", targetNamespace = "")
        String edition)
        throws Exception_Exception
    ;

    /**
     *
     * @param licenseKey
     * @param voucherId
     * @param userId
     * @param token
     * @return
     *     returns com.dynatrace.diagnostics.server.shared.license.ws.licensews.RemoteLicense
     * @throws LicensingException_Exception
     * @throws MailingException_Exception
     * @throws LicenseNotFoundException_Exception
     * @throws LicenseNotLicensedToUserException_Exception
     * @throws VoucherOutsideOfPeriodException_Exception
     * @throws UserNotFoundException_Exception
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "redeeemUemVolumeVoucher", targetNamespace = "http://license.webservice.dtmanager.dynatrace.com/", className = "com.dynatrace.diagnostics.server.shared.license.ws.licensews.RedeeemUemVolumeVoucher")
    @ResponseWrapper(localName = "redeeemUemVolumeVoucherResponse", targetNamespace = "http://license.webservice.dtmanager.dynatrace.com/", className = "com.dynatrace.diagnostics.server.shared.license.ws.licensews.RedeeemUemVolumeVoucherResponse")
    public RemoteLicense redeeemUemVolumeVoucher(
        @WebParam(name = "token", targetNamespace = "")
        String token,
        @WebParam(name = "userId", targetNamespace = "")
        String userId,
        @WebParam(name = "voucherId", targetNamespace = "")
        int voucherId,
        @WebParam(name = "licenseKey", targetNamespace = "")
        String licenseKey)
        throws LicenseNotFoundException_Exception, LicenseNotLicensedToUserException_Exception, LicensingException_Exception, MailingException_Exception, UserNotFoundException_Exception, VoucherOutsideOfPeriodException_Exception
    ;

    /**
     *
     * @param licenseKey
     * @param token
     * @param userId
     * @param encryptedRemainingVolumeInfo
     * @throws Exception_Exception
     */
    @WebMethod
    @RequestWrapper(localName = "deactivateUemVolumes", targetNamespace = "http://license.webservice.dtmanager.dynatrace.com/", className = "com.dynatrace.diagnostics.server.shared.license.ws.licensews.DeactivateUemVolumes")
    @ResponseWrapper(localName = "deactivateUemVolumesResponse", targetNamespace = "http://license.webservice.dtmanager.dynatrace.com/", className = "com.dynatrace.diagnostics.server.shared.license.ws.licensews.DeactivateUemVolumesResponse")
    public void deactivateUemVolumes(
        @WebParam(name = "token", targetNamespace = "")
        String token,
        @WebParam(name = "userId", targetNamespace = "")
        String userId,
        @WebParam(name = "licenseKey", targetNamespace = "")
        String licenseKey,
        @WebParam(name = "encryptedRemainingVolumeInfo", targetNamespace = "")
        String encryptedRemainingVolumeInfo)
        throws Exception_Exception
    ;

}
