package com.evrorix.kbox.dao;

import android.content.Context;
import android.content.Intent;

import com.evrorix.kbox.model.Country;
import com.evrorix.kbox.model.Payment;

import io.card.payment.CardType;
import io.card.payment.CreditCard;

import java.util.List;

import mx.openpay.android.model.Card;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Payment data helper
 */
public class PaymentDataSource extends DataSource {
	/**
	 * Columns identifiers
	 */
	public static final String COLUMN_TOKEN = "token";
	public static final String COLUMN_CARD_NUMBER = "card_number";
	public static final String COLUMN_CARD_TYPE = "card_type";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_LAST_NAMES = "last_names";
	public static final String COLUMN_CVV = "cvv2";
	public static final String COLUMN_EXPIRY_MONTH = "exp_month";
	public static final String COLUMN_EXPIRY_YEAR = "exp_year";
	public static final String COLUMN_EXPIRY_DATE = "exp_date";
	public static final String COLUMN_STREET = "street";
	public static final String COLUMN_CITY = "city";
	public static final String COLUMN_STATE = "state";
	public static final String COLUMN_ZIP = "zip";
	public static final String COLUMN_COUNTRY_CODE = "country_code";
	/**
	 * Field identifiers
	 */
	public static final String FIELD_NSPC = "payment";
	public static final String FIELD_TOKEN = FIELD_NSPC +"[token]";
	public static final String FIELD_CARD_NUMBER = FIELD_NSPC+ "[card_number]";
	public static final String FIELD_CARD_TYPE = FIELD_NSPC+ "[card_type]";
	public static final String FIELD_NAME = FIELD_NSPC+ "[name]";
	public static final String FIELD_LAST_NAMES = FIELD_NSPC+ "[last_names]";
	public static final String FIELD_CVV = FIELD_NSPC+ "[cvv2]";
	public static final String FIELD_EXPIRY_MONTH = FIELD_NSPC+ "[exp_month]";
	public static final String FIELD_EXPIRY_YEAR = FIELD_NSPC+ "[exp_year]";
	public static final String FIELD_EXPIRY_DATE = FIELD_NSPC+ "[exp_date]";
	public static final String FIELD_STREET = FIELD_NSPC+ "[street]";
	public static final String FIELD_CITY = FIELD_NSPC+ "[city]";
	public static final String FIELD_STATE = FIELD_NSPC+ "[state]";
	public static final String FIELD_ZIP = FIELD_NSPC+ "[zip]";
	public static final String FIELD_COUNTRY_CODE = FIELD_NSPC+ "[country_code]";
	
	
	public PaymentDataSource(Context c) {
		super(c);
	}
	
	/**
	 * Update default payment model with credit card scanner information if possible
	 * 
	 * @param el
	 * @param intent
	 */
	public static void setElementCard(Payment el, Intent intent) {
		// Extra key under which the card scanner returns its result.
		String key = "io.card.payment.scanResult";
		
		if (intent != null && intent.hasExtra(key)) {
			CreditCard card = intent.getParcelableExtra(key);
			String tmpStr;
			
			// Card number
			tmpStr = card.cardNumber;
			if (tmpStr != null) {
				el.setCardNumber(tmpStr);
			}
			
			// Cvv
			tmpStr = card.cvv;
			if (tmpStr != null) {
				el.setCvv(tmpStr);
			}
		}
	}
	
	/**
	 * Update payment data
	 * 
	 * @param el
	 * @param country
	 */
	public static void updateElement(Payment el, Country country) {
		// Country code
		if (country != null) {
			String tmpStr = country.getCountryCode();
			if (tmpStr != null) {
				el.setCountryCode(tmpStr);
			}
		}
		
		// Card type
		CreditCard card = getCreditCard(el);
		// The type is derived only from the card number via a temporary scanner model.
		String tmpStr = getCardType(card);
		el.setCardType(tmpStr);
		
		// Append leading zero if is valid format
		tmpStr = getLeadingZeros(el.getMonth(), 2);
		el.setMonth(tmpStr);
	}
	
	/**
	 * Get POST data
	 * 
	 * @param el
	 * @param fields
	 * 
	 * @return List
	 */
	public static List<NameValuePair> getParams(Payment el, List<NameValuePair> fields) {
		// token
		String tmpStr = el.getToken();
		// Only the token is posted; raw card details are never added to fields.
		if (tmpStr != null) {
			fields.add(new BasicNameValuePair(FIELD_TOKEN, tmpStr));
		}
		
		return fields;
	}
	
	/**
	 * Build an Openpay card from payment data
	 * 
	 * @param el
	 * 
	 * @return Card
	 */
	public static Card getCard(Payment el) {
		Card card = new Card();
		card.setHolderName(el.getFullName());
		card.setCardNumber(el.getCardNumber());
		card.setExpirationMonth(el.getMonth());
		card.setExpirationYear(el.getYear());
		card.setCvv2(el.getCvv());
		
		return card;
	}
	
	/**
	 * Get io.card model to easily check type
	 * 
	 * @param el
	 * 
	 * @return CreditCard
	 */
	public static CreditCard getCreditCard(Payment el) {
        CreditCard card = new CreditCard();
        card.cardNumber = el.getCardNumber();
    
        return card;
	}
	
	/**
	 * Get card type from card model
	 * 
	 * @param card
	 * 
	 * @return String
	 */
	public static String getCardType(CreditCard card) {
		// The type comes from the card number alone; an unrecognized number yields the library's
		// unknown type name.
		CardType type = card.getCardType();
		return type.name;
	}
}
