/*
 * Holds a fare table that can come from either an XML or a JSON price response. It has a flag for
 * combinations, a list of Combination entries and an int-keyed SparseArray of LinePrice entries.
 * Each nested type has one constructor per response format, and these copy only names or refs.
 * Neither Combination nor LinePrice fills its price list, so callers must build Price objects and
 * attach them with setPriceList. The combination list and the sparse array stay null until their
 * setters run.
 */
package pt.beware.buscore.domain;

import android.util.SparseArray;

import java.util.List;

import pt.beware.buscore.services.serverresponse.PricesResponse;
import pt.beware.buscore.services.serverresponse.PricesResponseXML;

/**
 * hasCombinations is set only by the constructor or its setter. It is independent of whether
 * combinationList is null or empty.
 */
public class Tariff {
    private boolean hasCombinations;
    private List<Combination> combinationList;
    /**
     * SparseArray maps int keys to values without boxing them. The keys are whatever the caller
     * uses when filling it.
     */
    private SparseArray<LinePrice> linePriceSparseArray;

    public Tariff(boolean hasCombinations) {
        this.hasCombinations = hasCombinations;
    }

    public boolean hasCombinations() {
        return hasCombinations;
    }

    public void setHasCombinations(boolean hasCombinations) {
        this.hasCombinations = hasCombinations;
    }

    public List<Combination> getCombinationList() {
        return combinationList;
    }

    public void setCombinationList(List<Combination> combinationList) {
        this.combinationList = combinationList;
    }

    public SparseArray<LinePrice> getLinePriceSparseArray() {
        return linePriceSparseArray;
    }

    public void setLinePriceSparseArray(SparseArray<LinePrice> linePriceSparseArray) {
        this.linePriceSparseArray = linePriceSparseArray;
    }

    /**
     * Pairs an origin name and a destination name with the prices for that journey.
     */
    public static class Combination {

        private String originName;
        private String destinationName;
        /**
         * This field is package-private, so classes in the same package can reach it directly as
         * well as through the getter. It stays null until setPriceList runs.
         */
        List<Price> priceList;

        /**
         * Walks a chain of getters down to each name. A null at any step throws
         * NullPointerException. Prices from the XML object are not copied here.
         */
        public Combination(PricesResponseXML.Combination xmlCombination) {
            originName = xmlCombination.getOriginDestination().getOrigin().getName();
            destinationName = xmlCombination.getOriginDestination().getDestination().getName();
        }

        /**
         * Uses only the first origin-destination entry; an empty list throws
         * IndexOutOfBoundsException.
         */
        public Combination(PricesResponse.Combination jsonCombination) {
            originName = jsonCombination.getOriginDestinationList().get(0).getOrigin().getName();
            destinationName = jsonCombination.getOriginDestinationList().get(0).getDestination().getName();
        }

        public String getOriginName() {
            return originName;
        }

        public void setOriginName(String originName) {
            this.originName = originName;
        }

        public String getDestinationName() {
            return destinationName;
        }

        public void setDestinationName(String destinationName) {
            this.destinationName = destinationName;
        }

        public List<Price> getPriceList() {
            return priceList;
        }

        public void setPriceList(List<Price> priceList) {
            this.priceList = priceList;
        }
    }

    /**
     * amount is an int and alternativeAmount a String, and both are kept exactly as given with no
     * conversion between them.
     */
    public static class Price {
        private String name;
        private int amount;
        private String alternativeAmount;

        /**
         * Builds a price directly from values, without a response object.
         */
        public Price(String name, int amount, String alternativeAmount) {
            this.name = name;
            this.amount = amount;
            this.alternativeAmount = alternativeAmount;
        }

        public Price(PricesResponseXML.Price xmlPrice) {
            this.name = xmlPrice.getName();
            this.amount = xmlPrice.getAmount();
            this.alternativeAmount = xmlPrice.getAlternativeAmount();
        }

        public Price(PricesResponse.Price jsonPrice) {
            this.name = jsonPrice.getName();
            this.amount = jsonPrice.getAmount();
            this.alternativeAmount = jsonPrice.getAlternativeAmount();
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getAmount() {
            return amount;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public String getAlternativeAmount() {
            return alternativeAmount;
        }

        public void setAlternativeAmount(String alternativeAmount) {
            this.alternativeAmount = alternativeAmount;
        }
    }
    /**
     * Ties a line ref string to its prices. The list is null until setPriceList is called, because
     * neither constructor reads prices from the response.
     */
    public static class LinePrice {
        private String lineRef;
        private List<Price> priceList;

        public LinePrice(PricesResponse.LinePrice jsonLinePrice) {
            this.lineRef = jsonLinePrice.getRef();
        }

        public LinePrice(PricesResponseXML.Line xmlLine) {
            this.lineRef = xmlLine.getRef();
        }

        public String getLineRef() {
            return lineRef;
        }

        public void setLineRef(String lineRef) {
            this.lineRef = lineRef;
        }

        public List<Price> getPriceList() {
            return priceList;
        }

        public void setPriceList(List<Price> priceList) {
            this.priceList = priceList;
        }

    }
}
