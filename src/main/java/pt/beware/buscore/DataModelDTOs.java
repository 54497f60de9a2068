/*
 * Holds the shapes of data exchanged with a remote service and turns them into the app's
 * DataModels types. Each nested DTO keeps the payload's fields as received, sometimes with dates
 * still encoded as strings. A to* method builds the matching domain object, and nests conversions
 * where one DTO contains others, as card content does with its products. Customer accounts also
 * convert the other way: a constructor copies a UserAccountInfo, with its billing info and
 * country, into DTO form. The classes share no state, and each conversion reads only its own
 * instance plus any argument.
 */
package pt.beware.buscore;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The nested classes are static, so each one can be built without an instance of this outer class.
 */
class DataModelDTOs {
    // Dates are received in a custom format ("/Date(1550263335727)/")

    static class CardProductDTO {
        /**
         * These fields are not private, so other classes in the package can read them directly as
         * well as through the accessors.
         */
        String Id, Name, Price;
        CardProductDTO(String Id, String Name, String Price) {
            this.Id = Id;
            this.Name = Name;
            this.Price = Price;
        }

        String getId() {
            return Id;
        }

        void setId(String id) {
            Id = id;
        }

        String getName() {
            return Name;
        }

        void setName(String name) {
            Name = name;
        }

        String getPrice() {
            return Price;
        }

        void setPrice(String price) {
            Price = price;
        }

        /**
         * Copies the three strings as they are; a null Id, Name or Price is passed through
         * unchanged.
         */
        public DataModels.CardProduct toCardProduct() {
            return new DataModels.CardProduct(getId(), getName(), getPrice());
        }
    }

    /**
     * A card read-out with region, serial number, an encoded validity date and its product list;
     * toCardContent is where the date string gets decoded.
     */
    static class CardContentDTO {
        private int RegionId;
        private String RegionName;
        private String SerialNumber;
        /**
         * The raw encoded date string, kept undecoded until toCardContent runs.
         */
        private String ValidDate;
        private List<CardProductDTO> Produts;

        CardContentDTO(int RegionId, String RegionName, String SerialNumber,
                       String ValidDate, List<CardProductDTO> Products) {
            this.RegionId = RegionId;
            this.RegionName = RegionName;
            this.SerialNumber = SerialNumber;
            this.ValidDate = ValidDate;
            this.Produts = Products;
        }

        int getRegionId() {
            return RegionId;
        }

        void setRegionId(int regionId) {
            RegionId = regionId;
        }

        String getRegionName() {
            return RegionName;
        }

        void setRegionName(String regionName) {
            RegionName = regionName;
        }

        String getSerialNumber() {
            return SerialNumber;
        }

        void setSerialNumber(String serialNumber) {
            SerialNumber = serialNumber;
        }

        String getValidDate() {
            return ValidDate;
        }

        void setValidDate(String validDate) {
            ValidDate = validDate;
        }

        /**
         * Returns the stored list itself, so a caller that changes it also changes this DTO.
         */
        List<CardProductDTO> getProducts() {
            return Produts;
        }

        void setProducts(List<CardProductDTO> products) {
            Produts = products;
        }

        /**
         * The card id comes from the caller rather than from the payload, so one DTO can be
         * converted under different ids. A null product list stays null in the CardContent, while
         * an empty list becomes a new empty list.
         */
        public DataModels.CardContent toCardContent(int id) {
            List<DataModels.CardProduct> products = null;
            if (getProducts() != null) {
                products = new ArrayList<>();
                for (CardProductDTO p : getProducts()) {
                    products.add(p.toCardProduct());
                }
            }

            // validDate stays null when the string is null, blank, or does not match the pattern,
            // so a CardContent can carry a missing date.
            Date validDate = null;
            if (getValidDate() != null && !getValidDate().trim().isEmpty()) {
                // Group 1 is an optional minus sign followed by digits, read as epoch
                // milliseconds. Group 2 is an optional signed offset such as +0100. The pattern is
                // compiled again on every call.
                Pattern SOAP_Date_Pattern = Pattern.compile("\\/Date\\((\\-?\\d*?)([\\+\\-]\\d*)?\\)\\/");
                Matcher m = SOAP_Date_Pattern.matcher(getValidDate());

                // matches() needs the whole string to fit, so leading or trailing spaces make it
                // fail and leave the date null; trim() is used only for the blank check above.
                if (m.matches()) {
                    // Only group 1 is used, so any offset is ignored: "/Date(1000+0100)/" and
                    // "/Date(1000)/" both give new Date(1000).
                    validDate = new Date((new Long(m.group(1))).longValue());
                }
            }

            return new DataModels.CardContent(id, getRegionId(), getRegionName(), getSerialNumber(), validDate, products);
        }
    }

    /**
     * Used in both directions: CustomerAccountDTO builds one from a domain Country when sending
     * billing info, and toCountry turns it back into one.
     */
    static class CountryDTO {
        private String Id;
        private String Code;
        private String Name;

        CountryDTO(String Id, String Code, String Name) {
            this.Id = Id;
            this.Code = Code;
            this.Name = Name;
        }

        String getId() {
            return Id;
        }

        void setId(String Id) {
            this.Id = Id;
        }

        String getCode() {
            return Code;
        }

        void setCode(String Code) {
            this.Code = Code;
        }

        String getName() {
            return Name;
        }

        void setName(String Name) {
            this.Name = Name;
        }

        /**
         * Copies id, code and name unchanged, with no check on any of them.
         */
        DataModels.Country toCountry() {
            return new DataModels.Country(this.getId(), this.getCode(), this.getName());
        }
    }

    /**
     * Has no conversion of its own; TransportOperatorDTO.toOperator reads its ref and name to
     * build an OperatorType.
     */
    static class TransportOperatorTypeDTO {
        private int OperatorTypeRef;
        private String Name;

        TransportOperatorTypeDTO(int OperatorTypeRef, String Name) {
            this.OperatorTypeRef = OperatorTypeRef;
            this.Name = Name;
        }

        int getOperatorTypeRef() {
            return OperatorTypeRef;
        }

        void setOperatorTypeRef(int operatorTypeRef) {
            OperatorTypeRef = operatorTypeRef;
        }

        String getName() {
            return Name;
        }

        void setName(String name) {
            Name = name;
        }
    }

    static class TransportOperatorDTO {
        private int TransportOperatorRef;
        private String Name;
        /**
         * Boolean rather than boolean, so these flags can hold null as well as true or false.
         */
        private Boolean hasTimeoutBeaconCommunication;
        private int Timeout;
        /**
         * Kept as a raw string; nothing in this class decodes it.
         */
        private String UpdateDate;
        private TransportOperatorTypeDTO TransportOperatorType;
        private Boolean hasRepeatedInfoReceivedTimeout;
        private int RepeatedInfoReceivedTimeout;

        TransportOperatorDTO(int TransportOperatorRef, String Name, Boolean hasTimeoutBeaconCommunication, int Timeout, String UpdateDate, TransportOperatorTypeDTO TransportOperatorType, Boolean hasRepeatedInfoReceivedTimeout, int RepeatedInfoReceivedTimeout) {
            this.TransportOperatorRef = TransportOperatorRef;
            this.Name = Name;
            this.hasTimeoutBeaconCommunication = hasTimeoutBeaconCommunication;
            this.Timeout = Timeout;
            this.UpdateDate = UpdateDate;
            this.TransportOperatorType = TransportOperatorType;
            this.hasRepeatedInfoReceivedTimeout = hasRepeatedInfoReceivedTimeout;
            this.RepeatedInfoReceivedTimeout = RepeatedInfoReceivedTimeout;
        }

        int getTransportOperatorRef() {
            return TransportOperatorRef;
        }

        void setTransportOperatorRef(int transportOperatorRef) {
            TransportOperatorRef = transportOperatorRef;
        }

        String getName() {
            return Name;
        }

        void setName(String name) {
            Name = name;
        }

        Boolean getHasTimeoutBeaconCommunication() {
            return hasTimeoutBeaconCommunication;
        }

        void setHasTimeoutBeaconCommunication(Boolean hasTimeoutBeaconCommunication) {
            this.hasTimeoutBeaconCommunication = hasTimeoutBeaconCommunication;
        }

        int getTimeout() {
            return Timeout;
        }

        void setTimeout(int timeout) {
            Timeout = timeout;
        }

        Boolean getHasRepeatedInfoReceivedTimeout() {
            return hasRepeatedInfoReceivedTimeout;
        }

        void setHasRepeatedInfoReceivedTimeout(Boolean hasRepeatedInfoReceivedTimeout) {
            this.hasRepeatedInfoReceivedTimeout = hasRepeatedInfoReceivedTimeout;
        }

        int getRepeatedInfoReceivedTimeout() {
            return RepeatedInfoReceivedTimeout;
        }

        void setRepeatedInfoReceivedTimeout(int repeatedInfoReceivedTimeout) {
            RepeatedInfoReceivedTimeout = repeatedInfoReceivedTimeout;
        }

        String getUpdateDate() {
            return UpdateDate;
        }

        void setUpdateDate(String updateDate) {
            UpdateDate = updateDate;
        }

        TransportOperatorTypeDTO getTransportOperatorType() {
            return TransportOperatorType;
        }

        void setTransportOperatorType(TransportOperatorTypeDTO transportOperatorType) {
            TransportOperatorType = transportOperatorType;
        }

        /**
         * Needs a non-null TransportOperatorType, otherwise the getter chain throws
         * NullPointerException. Only the ref, the name, the type, Timeout and
         * RepeatedInfoReceivedTimeout reach the Operator; the two has-flags and UpdateDate are not
         * passed on.
         */
        DataModels.Operator toOperator() {
            return new DataModels.Operator(this.getTransportOperatorRef(), this.getName(),
                    new DataModels.OperatorType(this.getTransportOperatorType().getOperatorTypeRef(), this.getTransportOperatorType().getName()),
                    this.getTimeout(), this.getRepeatedInfoReceivedTimeout());
        }

    }

    /**
     * Unlike the string dates in several other DTOs, UpdateDate here is already a Date, so no
     * decoding takes place.
     */
    static class StopDTO {
        private String Name;
        private int StopRef;
        private String StopCode;
        private int IntermodalZoneRef;
        private int TransportOperatorRef;
        private Date UpdateDate;
        private int BeaconStopRef;

        StopDTO(String Name, int StopRef, String StopCode, int IntermodalZoneRef, int TransportOperatorRef, Date UpdateDate, int BeaconStopRef) {
            this.Name = Name;
            this.StopRef = StopRef;
            this.StopCode = StopCode;
            this.IntermodalZoneRef = IntermodalZoneRef;
            this.TransportOperatorRef = TransportOperatorRef;
            this.UpdateDate = UpdateDate;
            this.BeaconStopRef = BeaconStopRef;
        }

        String getName() {
            return Name;
        }

        void setName(String name) {
            Name = name;
        }

        int getStopRef() {
            return StopRef;
        }

        void setStopRef(int stopRef) {
            StopRef = stopRef;
        }

        String getStopCode() {
            return StopCode;
        }

        void setStopCode(String stopCode) {
            StopCode = stopCode;
        }

        int getIntermodalZoneRef() {
            return IntermodalZoneRef;
        }

        void setIntermodalZoneRef(int intermodalZoneRef) {
            IntermodalZoneRef = intermodalZoneRef;
        }

        int getTransportOperatorRef() {
            return TransportOperatorRef;
        }

        void setTransportOperatorRef(int transportOperatorRef) {
            TransportOperatorRef = transportOperatorRef;
        }

        Date getUpdateDate() {
            return UpdateDate;
        }

        void setUpdateDate(Date updateDate) {
            UpdateDate = updateDate;
        }

        int getBeaconStopRef() {
            return BeaconStopRef;
        }

        void setBeaconStopRef(int beaconStopRef) {
            BeaconStopRef = beaconStopRef;
        }

        /**
         * Example: StopRef 12 with TransportOperatorRef 3 gives the key "12|3", so the same stop
         * ref under two operators gives two distinct keys. IntermodalZoneRef, BeaconStopRef and
         * UpdateDate are not passed on.
         */
        DataModels.Stop toStop() {
            // Key combines the stop ref and the transport operator ref
            return new DataModels.Stop(this.getStopRef() + "|" + this.getTransportOperatorRef(), this.getStopRef(), this.getName(), this.getStopCode());
        }

    }

    static class LineDTO {
        private String Name;
        private int LineRef;
        private int TransportOperatorRef;
        private int TransportOperatorOwnerRef;
        private Date UpdateDate;

        LineDTO(String Name, int LineRef, int TransportOperatorRef, int TransportOperatorOwnerRef, Date UpdateDate) {
            this.Name = Name;
            this.LineRef = LineRef;
            this.TransportOperatorRef = TransportOperatorRef;
            this.TransportOperatorOwnerRef = TransportOperatorOwnerRef;
            this.UpdateDate = UpdateDate;
        }

        String getName() {
            return Name;
        }

        void setName(String name) {
            Name = name;
        }

        int getLineRef() {
            return LineRef;
        }

        void setLineRef(int lineRef) {
            LineRef = lineRef;
        }

        int getTransportOperatorRef() {
            return TransportOperatorRef;
        }

        void setTransportOperatorRef(int transportOperatorRef) {
            TransportOperatorRef = transportOperatorRef;
        }

        int getTransportOperatorOwnerRef() {
            return TransportOperatorOwnerRef;
        }

        void setTransportOperatorOwnerRef(int transportOperatorOwnerRef) {
            TransportOperatorOwnerRef = transportOperatorOwnerRef;
        }

        Date getUpdateDate() {
            return UpdateDate;
        }

        void setUpdateDate(Date updateDate) {
            UpdateDate = updateDate;
        }

        /**
         * LineRef 40 with operator 7 gives "40|7". The operator ref is also passed on its own next
         * to the owner ref, and UpdateDate is not passed on.
         */
        DataModels.Line toLine() {
            // Key combines the line ref and the transport operator ref
            return new DataModels.Line(this.getLineRef() + "|" + this.getTransportOperatorRef(), this.getLineRef(), this.getName(), this.getTransportOperatorRef(), this.getTransportOperatorOwnerRef());
        }
    }

    static class ConfigurationDTO {
        private String Name;
        private String Value;
        private boolean Active;
        private String CustomerId;
        private String Code;
        private String UpdateDate;

        ConfigurationDTO(String Name, String Value, boolean Active, String CustomerId, String Code, String UpdateDate) {
            this.Name = Name;
            this.Value = Value;
            this.Active = Active;
            this.CustomerId = CustomerId;
            this.Code = Code;
            this.UpdateDate = UpdateDate;
        }

        String getName() {
            return Name;
        }

        void setName(String name) {
            Name = name;
        }

        String getValue() {
            return Value;
        }

        void setValue(String value) {
            Value = value;
        }

        boolean getActive() {
            return Active;
        }

        void setActive(boolean active) {
            Active = active;
        }

        String getCustomerId() {
            return CustomerId;
        }

        void setCustomerId(String customerId) {
            CustomerId = customerId;
        }

        String getCode() {
            return Code;
        }

        void setCode(String code) {
            Code = code;
        }

        String getUpdateDate() {
            return UpdateDate;
        }

        void setUpdateDate(String updateDate) {
            UpdateDate = updateDate;
        }

        /**
         * UpdateDate is not passed on. Active is a primitive boolean, so it reaches Configuration
         * as true or false and never as null.
         */
        DataModels.Configuration toConfiguration() {
            return new DataModels.Configuration(this.getName(), this.getValue(), this.getActive(), this.getCustomerId(), this.getCode());
        }
    }

    static class IntermodalZoneDTO {
        private String Name;
        private int ZoneRef;
        private String UpdateDate;

        IntermodalZoneDTO (String Name, int ZoneRef, String UpdateDate) {
            this.Name = Name;
            this.ZoneRef = ZoneRef;
            this.UpdateDate = UpdateDate;
        }

        String getName() {
            return Name;
        }

        void setName(String name) {
            Name = name;
        }

        int getZoneRef() {
            return ZoneRef;
        }

        void setZoneRef(int zoneRef) {
            ZoneRef = zoneRef;
        }

        String getUpdateDate() {
            return UpdateDate;
        }

        void setUpdateDate(String updateDate) {
            UpdateDate = updateDate;
        }

        /**
         * Only the ref and the name carry over; the UpdateDate string is not parsed.
         */
        DataModels.Zone toZone() {
            return new DataModels.Zone(this.getZoneRef(), this.getName());
        }
    }

    static class ErrorMessageDTO {
        /**
         * ErrorType_2 holds the code string that toError switches on; the constructor's ErrorType
         * parameter is stored in it.
         */
        String ErrorType_2, Message, MessageToUser;

        ErrorMessageDTO(String ErrorType, String Message, String MessageToUser) {
            this.ErrorType_2 = ErrorType;
            this.Message = Message;
            this.MessageToUser = MessageToUser;
        }

        /**
         * Maps the service's error code to a DataModels.Error. The seven codes that have named
         * factories get their Error from a factory that takes no arguments, so Message and
         * MessageToUser are not used for them. A null ErrorType_2 makes the String switch throw
         * NullPointerException.
         */
        DataModels.Error toError() {

            switch (this.ErrorType_2) {
                case "EQUIPMENT_INVALID":
                    return DataModels.Error.equipment_invalid();
                case "PAYMENT_METHOD_MISSING":
                    return DataModels.Error.payment_method_missing();
                case "ACCOUNT_NOT_EXIST":
                    return DataModels.Error.account_not_exist();
                case "MISMATCH_TOKEN":
                    return DataModels.Error.token_mistach();
                case "PAYMENT_METHOD_INVALID":
                    return DataModels.Error.payment_method_invalid();
                case "ACCOUNT_NOT_CONFIRMED":
                    return DataModels.Error.account_not_confirmed();
                case "ACCOUNT_INTO_BLACK_LIST":
                    return DataModels.Error.account_into_black_list();

                // These codes keep the service's Message and MessageToUser; NO_USER_ACCESS is
                // reported with type FIELD_REQUIRED.
                case "NO_RESULTS":
                    return new DataModels.Error(DataModels.Error.ErrorType.NO_RESULTS, Message, MessageToUser);
                case "NO_USER_ACCESS":
                    return new DataModels.Error(DataModels.Error.ErrorType.FIELD_REQUIRED, Message, MessageToUser);

                // Both codes fall through to one and the same VALIDATION error.
                case "NOT_VALID_REQUEST":
                case "NOT_VALID_CUSTOMER_MAIL":
                    return new DataModels.Error(DataModels.Error.ErrorType.VALIDATION, Message, MessageToUser);

                // Any other code becomes INTERNAL with both messages kept; the String switch is
                // case-sensitive, so "no_results" also lands here.
                default:
                    return new DataModels.Error(DataModels.Error.ErrorType.INTERNAL, Message, MessageToUser);
            }
        }
    }

    /**
     * Has no conversion method, and its three flags are primitive booleans. CustomerAccountDTO
     * holds one, but neither of that class's constructors sets it.
     */
    static class AccountStatusDTO {
        private int ID;
        private String RefCode;
        private String Name;
        private boolean isCreated;
        private boolean isConfirmed;
        private boolean isLocked;

        AccountStatusDTO(int ID, String RefCode, String Name, boolean isCreated, boolean isConfirmed, boolean isLocked) {
            this.ID = ID;
            this.RefCode = RefCode;
            this.Name = Name;
            this.isCreated = isCreated;
            this.isConfirmed = isConfirmed;
            this.isLocked = isLocked;
        }

        int getID() {
            return ID;
        }

        void setID(int ID) {
            this.ID = ID;
        }

        String getRefCode() {
            return RefCode;
        }

        void setRefCode(String refCode) {
            RefCode = refCode;
        }

        String getName() {
            return Name;
        }

        void setName(String name) {
            Name = name;
        }

        boolean isCreated() {
            return isCreated;
        }

        void setCreated(boolean created) {
            isCreated = created;
        }

        boolean isConfirmed() {
            return isConfirmed;
        }

        void setConfirmed(boolean confirmed) {
            isConfirmed = confirmed;
        }

        boolean isLocked() {
            return isLocked;
        }

        void setLocked(boolean locked) {
            isLocked = locked;
        }
    }

    /**
     * The billing block inside CustomerAccountDTO; its country is itself a CountryDTO and may be
     * null.
     */
    static class BillingInformationDTO {
        private String ID;
        private String Name;
        private String Address;
        private String City;
        private String PostalCode;
        /**
         * Read and written as FiscalNumber through getFiscalNumber and setFiscalNumber.
         */
        private String str_FiscalNumber;
        private CountryDTO CountryDetails;

        BillingInformationDTO(String ID, String Name, String Address, String City, String PostalCode, String FiscalNumber, CountryDTO CountryDetails) {
            this.ID = ID;
            this.Name = Name;
            this.Address = Address;
            this.City = City;
            this.PostalCode = PostalCode;
            this.str_FiscalNumber = FiscalNumber;
            this.CountryDetails = CountryDetails;
        }

        String getID() {
            return ID;
        }

        void setID(String ID) {
            this.ID = ID;
        }

        String getName() {
            return Name;
        }

        void setName(String name) {
            Name = name;
        }

        String getAddress() {
            return Address;
        }

        void setAddress(String address) {
            Address = address;
        }

        String getCity() {
            return City;
        }

        void setCity(String city) {
            City = city;
        }

        String getPostalCode() {
            return PostalCode;
        }

        void setPostalCode(String postalCode) {
            PostalCode = postalCode;
        }

        String getFiscalNumber() {
            return str_FiscalNumber;
        }

        void setFiscalNumber(String fiscalNumber) {
            str_FiscalNumber = fiscalNumber;
        }

        CountryDTO getCountryDetails() {
            return CountryDetails;
        }

        void setCountryDetails(CountryDTO countryDetails) {
            CountryDetails = countryDetails;
        }
    }

    /**
     * The account payload: built from a UserAccountInfo when sending, and turned back through
     * toUser or toAccountInfo.
     */
    @SuppressWarnings("unused")
    static class CustomerAccountDTO {
        private String ID;
        private String Name;
        private String Address;
        private String City;
        private String Email;
        private String PostalCode;
        private String str_FiscalNumber;
        private String IdentificationNumber;
        private String TIPCode;
        private String Phone;

        /**
         * The photo as a Base64 string, copied from getPhoto with no encoding done here.
         */
        private String PhotoBase64;

        /**
         * Set only by the two-argument constructor, and this class has no getter for it.
         */
        private String Password;

        private AccountStatusDTO AccountStatusDetails;
        private BillingInformationDTO BillingInformationDetails;

        /**
         * City is always null here, even though the billing block copies its own city.
         * AccountStatusDetails and Password are left unset.
         */
        CustomerAccountDTO(DataModels.UserAccountInfo customerAccount) {
            // String.valueOf turns the account id into the text stored in ID.
            this.ID = String.valueOf(customerAccount.getId());
            this.Name = customerAccount.getName();
            this.Address = customerAccount.getAddress();
            this.City = null;
            this.Email = customerAccount.getEmail();
            this.PostalCode = customerAccount.getPostalcode();
            this.str_FiscalNumber = customerAccount.getFiscalnumber();
            this.IdentificationNumber = customerAccount.getIdnumber();
            this.TIPCode = customerAccount.getTipCode();
            this.Phone = customerAccount.getPhonenumber();

            this.PhotoBase64 = customerAccount.getPhoto();

            // Billing info is converted only when present; without it BillingInformationDetails
            // stays null rather than becoming an empty block.
            BillingInformationDTO bill_info = null;
            if (customerAccount.getBillingInfo() != null) {
                // getBillingInfo() is called again for each field rather than once into a local
                // variable.
                bill_info = new BillingInformationDTO(customerAccount.getBillingInfo().getID(),
                        customerAccount.getBillingInfo().getName(),
                        customerAccount.getBillingInfo().getAddress(),
                        customerAccount.getBillingInfo().getCity(),
                        customerAccount.getBillingInfo().getPostalCode(),
                        customerAccount.getBillingInfo().getFiscalNumber(),
                        // The country is only instantiated if the billing info has one
                        customerAccount.getBillingInfo().getCountry() != null ?
                                new CountryDTO(customerAccount.getBillingInfo().getCountry().getId(),
                                        customerAccount.getBillingInfo().getCountry().getCode(),
                                        customerAccount.getBillingInfo().getCountry().getName()) : null);
            }

            this.BillingInformationDetails = bill_info;
        }

        /**
         * Leaves all copying to the one-argument constructor, then adds the password on top.
         */
        CustomerAccountDTO(DataModels.UserAccountInfo customerAccount, String password) {
            this(customerAccount);
            this.Password = password;
        }

        String getID() {
            return ID;
        }

        void setID(String ID) {
            this.ID = ID;
        }

        String getName() {
            return Name;
        }

        void setName(String name) {
            Name = name;
        }

        String getAddress() {
            return Address;
        }

        void setAddress(String address) {
            Address = address;
        }

        String getCity() {
            return City;
        }

        void setCity(String city) {
            City = city;
        }

        String getEmail() {
            return Email;
        }

        void setEmail(String email) {
            Email = email;
        }

        String getPostalCode() {
            return PostalCode;
        }

        void setPostalCode(String postalCode) {
            PostalCode = postalCode;
        }

        String getFiscalNumber() {
            return str_FiscalNumber;
        }

        void setFiscalNumber(String fiscalNumber) {
            str_FiscalNumber = fiscalNumber;
        }

        String getIdentificationNumber() {
            return IdentificationNumber;
        }

        void setIdentificationNumber(String identificationNumber) {
            IdentificationNumber = identificationNumber;
        }

        String getTIPCode() {
            return TIPCode;
        }

        void setTIPCode(String TIPCode) {
            this.TIPCode = TIPCode;
        }

        String getPhone() {
            return Phone;
        }

        void setPhone(String phone) {
            Phone = phone;
        }

        String getPhotoBase64() {
            return PhotoBase64;
        }

        void setPhotoBase64(String photoBase64) {
            PhotoBase64 = photoBase64;
        }

        AccountStatusDTO getAccountStatusDetails() {
            return AccountStatusDetails;
        }

        void setAccountStatusDetails(AccountStatusDTO accountStatusDetails) {
            AccountStatusDetails = accountStatusDetails;
        }

        BillingInformationDTO getBillingInformationDetails() {
            return BillingInformationDetails;
        }

        void setBillingInformationDetails(BillingInformationDTO billingInformationDetails) {
            BillingInformationDetails = billingInformationDetails;
        }

        /**
         * Builds a lighter User from only the id, name, email, phone and photo.
         */
        DataModels.User toUser() {
            return new DataModels.User(this.getID(), this.getName(), this.getEmail(),
                    this.getPhone(), this.getPhotoBase64());
        }

        /**
         * Reverses the constructor but checks more strictly. Billing info is kept only if its ID
         * is non-null, and its country only if the country's ID is non-null. So a billing block
         * with a null ID becomes null here, even though the constructor kept it.
         */
        DataModels.UserAccountInfo toAccountInfo() {
            DataModels.UserBillingInfo billinfo = null;
            if (this.getBillingInformationDetails() != null && this.getBillingInformationDetails().getID() != null) {
                billinfo = new DataModels.UserBillingInfo(
                        this.getBillingInformationDetails().getID(),
                        this.getBillingInformationDetails().getName(),
                        this.getBillingInformationDetails().getAddress(),
                        this.getBillingInformationDetails().getCity(),
                        this.getBillingInformationDetails().getPostalCode(),
                        this.getBillingInformationDetails().getFiscalNumber(),
                        this.getBillingInformationDetails().getCountryDetails() != null &&
                        this.getBillingInformationDetails().getCountryDetails().getId() != null ?
                                new DataModels.Country(
                                        this.getBillingInformationDetails().getCountryDetails().getId(),
                                        this.getBillingInformationDetails().getCountryDetails().getCode(),
                                        this.getBillingInformationDetails().getCountryDetails().getName()) : null);
            }
            // City, the account status and the password do not reach the returned UserAccountInfo.
            return new DataModels.UserAccountInfo(this.getID(), this.getName(), this.getEmail(),
                    this.getAddress(), this.getPhone(), this.getPostalCode(), this.getFiscalNumber(),
                    this.getIdentificationNumber(), this.getTIPCode(), this.getPhotoBase64(), billinfo);
        }
    }
}
