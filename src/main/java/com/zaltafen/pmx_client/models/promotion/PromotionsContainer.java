/*
 * Response holding the list of promotions under the JSON key promotions.
 */
package com.zaltafen.pmx_client.models.promotion;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PromotionsContainer
{
	@SerializedName("promotions")
	public List<PromotionElement> mPromotionElements;
}
