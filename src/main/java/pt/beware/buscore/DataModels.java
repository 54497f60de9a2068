/*
 * Immutable value holders for the account, card, payment-error and network data, each a nested
 * static class whose fields are set once by its constructor and never changed. Some classes expose
 * package-level final fields and others hide private fields behind getters. Objects nest: a
 * CardContent holds CardProducts, an Operator holds an OperatorType, and a UserAccountInfo holds a
 * UserBillingInfo, which holds a Country. No constructor checks its arguments, so nulls and empty
 * strings are stored as given.
 */
package pt.beware.buscore;

import java.util.Date;
import java.util.List;

/**
 * Plain models of the account, card and network API that DataModelDTOs reads and writes.
 */
class DataModels {

    /**
     * The price is kept as the String it was given; nothing here parses it or attaches a currency.
     */
    static class CardProduct {
        final String id, name, price;

        CardProduct(String id, String name, String price) {
            this.id = id;
            this.name = name;
            this.price = price;
        }
    }

    /**
     * The Date and the product list are stored by reference. A caller that later changes either
     * one changes this card's content too.
     */
    static class CardContent {
        final int id, regionId;
        final String regionName, serialNumber;
        final Date validDate;
        final List<CardProduct> products;

        CardContent(int id, int regionId, String regionName, String serialNumber, Date validDate, List<CardProduct> products) {
            this.id = id;
            this.regionId = regionId;
            this.regionName = regionName;
            this.serialNumber = serialNumber;
            this.validDate = validDate;
            this.products = products;
        }
    }

    /**
     * Its fields can be read only through the getters, unlike most of its neighbours, and the id
     * is a String.
     */
    static class Country {
        private final String id, code, name;

        Country(String id, String code, String name) {
            this.id = id;
            this.code = code;
            this.name = name;
        }

        String getId() { return id; }
        String getCode() { return code; }
        String getName() { return name; }
    }

    static class OperatorType {
        final int operatorTypeRef;
        final String name;

        OperatorType(int operatorTypeRef, String name) {
            this.operatorTypeRef = operatorTypeRef;
            this.name = name;
        }
    }

    /**
     * The constructor takes the name and type between the reference and the two timeouts. Because
     * the three ints are not adjacent, swapped arguments would still compile only if passed in the
     * wrong slots.
     */
    static class Operator {
        final int transportOperatorRef, timeout, repeatedInfoReceivedTimeout;
        final String name;
        final OperatorType type;

        Operator(int transportOperatorRef, String name, OperatorType type, int timeout, int repeatedInfoReceivedTimeout) {
            this.transportOperatorRef = transportOperatorRef;
            this.name = name;
            this.type = type;
            this.timeout = timeout;
            this.repeatedInfoReceivedTimeout = repeatedInfoReceivedTimeout;
        }
    }

    /**
     * The key and stopRef are stored as separate identifiers. The constructor takes them as key,
     * ref, name and code, which differs from the field order.
     */
    static class Stop {
        final String key, name, stopCode;
        final int stopRef;

        Stop(String key, int stopRef, String name, String stopCode) {
            this.key = key;
            this.stopRef = stopRef;
            this.name = name;
            this.stopCode = stopCode;
        }
    }

    /**
     * The constructor takes key, lineRef and name, then the two operator references. The last two
     * are both ints, so swapping them would go unnoticed by the compiler.
     */
    static class Line {
        final String key, name;
        final int lineRef, transportOperatorRef, transportOperatorOwnerRef;

        Line(String key, int lineRef, String name, int transportOperatorRef, int transportOperatorOwnerRef) {
            this.key = key;
            this.lineRef = lineRef;
            this.name = name;
            this.transportOperatorRef = transportOperatorRef;
            this.transportOperatorOwnerRef = transportOperatorOwnerRef;
        }
    }

    /**
     * The boolean active is the third argument, between value and customerId.
     */
    static class Configuration {
        final String name, value, customerId, code;
        final boolean active;

        Configuration(String name, String value, boolean active, String customerId, String code) {
            this.name = name;
            this.value = value;
            this.active = active;
            this.customerId = customerId;
            this.code = code;
        }
    }

    static class Zone {
        final int zoneRef;
        final String name;

        Zone(int zoneRef, String name) {
            this.zoneRef = zoneRef;
            this.name = name;
        }
    }

    /**
     * An error carries a type plus two optional texts: one for logs and one meant for the user.
     * Four of the eleven types (NO_RESULTS, FIELD_REQUIRED, VALIDATION and INTERNAL) have no
     * factory and must be built with the constructor.
     */
    static class Error {
        enum ErrorType {
            NO_RESULTS, FIELD_REQUIRED, VALIDATION, INTERNAL, EQUIPMENT_INVALID, PAYMENT_METHOD_MISSING,
            ACCOUNT_NOT_EXIST, TOKEN_MISMATCH, PAYMENT_METHOD_INVALID, ACCOUNT_NOT_CONFIRMED, ACCOUNT_INTO_BLACK_LIST
        }

        final ErrorType type;
        final String message, messageToUser;

        Error(ErrorType type, String message, String messageToUser) {
            this.type = type;
            this.message = message;
            this.messageToUser = messageToUser;
        }

        /**
         * Each factory sets only the type and leaves message and messageToUser null. Any code that
         * shows messageToUser must therefore handle null for these errors.
         */
        static Error equipment_invalid() { return new Error(ErrorType.EQUIPMENT_INVALID, null, null); }
        static Error payment_method_missing() { return new Error(ErrorType.PAYMENT_METHOD_MISSING, null, null); }
        static Error account_not_exist() { return new Error(ErrorType.ACCOUNT_NOT_EXIST, null, null); }
        static Error token_mistach() { return new Error(ErrorType.TOKEN_MISMATCH, null, null); }
        static Error payment_method_invalid() { return new Error(ErrorType.PAYMENT_METHOD_INVALID, null, null); }
        static Error account_not_confirmed() { return new Error(ErrorType.ACCOUNT_NOT_CONFIRMED, null, null); }
        static Error account_into_black_list() { return new Error(ErrorType.ACCOUNT_INTO_BLACK_LIST, null, null); }
    }

    /**
     * All of its fields are private and read through getters; the id getter is spelled getID.
     */
    static class UserBillingInfo {
        private final String id, name, address, city, postalCode, fiscalNumber;
        private final Country country;

        UserBillingInfo(String id, String name, String address, String city, String postalCode, String fiscalNumber, Country country) {
            this.id = id;
            this.name = name;
            this.address = address;
            this.city = city;
            this.postalCode = postalCode;
            this.fiscalNumber = fiscalNumber;
            this.country = country;
        }

        String getID() { return id; }
        String getName() { return name; }
        String getAddress() { return address; }
        String getCity() { return city; }
        String getPostalCode() { return postalCode; }
        String getFiscalNumber() { return fiscalNumber; }
        Country getCountry() { return country; }
    }

    /**
     * The constructor's photoBase64 argument is stored as photo and read back through getPhoto.
     * Several getters use lower-case tails such as getPostalcode, getIdnumber and getPhonenumber.
     */
    static class UserAccountInfo {
        private final String id, name, email, address, phone, postalCode, fiscalNumber, identificationNumber, tipCode, photo;
        private final UserBillingInfo billingInfo;

        UserAccountInfo(String id, String name, String email, String address, String phone, String postalCode, String fiscalNumber,
                        String identificationNumber, String tipCode, String photoBase64, UserBillingInfo billingInfo) {
            this.id = id;
            this.name = name;
            this.email = email;
            this.address = address;
            this.phone = phone;
            this.postalCode = postalCode;
            this.fiscalNumber = fiscalNumber;
            this.identificationNumber = identificationNumber;
            this.tipCode = tipCode;
            this.photo = photoBase64;
            this.billingInfo = billingInfo;
        }

        String getId() { return id; }
        String getName() { return name; }
        String getAddress() { return address; }
        String getEmail() { return email; }
        String getPostalcode() { return postalCode; }
        String getFiscalnumber() { return fiscalNumber; }
        String getIdnumber() { return identificationNumber; }
        String getTipCode() { return tipCode; }
        String getPhonenumber() { return phone; }
        String getPhoto() { return photo; }
        UserBillingInfo getBillingInfo() { return billingInfo; }
    }

    /**
     * A reduced user record with five String fields read directly, with no billing data.
     */
    static class User {
        final String id, name, email, phone, photo;

        User(String id, String name, String email, String phone, String photoBase64) {
            this.id = id;
            this.name = name;
            this.email = email;
            this.phone = phone;
            this.photo = photoBase64;
        }
    }
}
