/*
 * Decides whether this build matches a maker and brand pair. The match ignores case, so
 * ("Galridor", "GALRIDOR") matches, and null arguments give false.
 */
package cn.galridor.common.brand;

/**
 * 构建品牌开关：本构建的厂商与品牌，合作品牌的构建改这两个值
 * 由字符串解析而来，不是编译期常量，不会被内联
 */
public final class BrandChecker {

	public static final String MAKER = String.valueOf("galridor");

	public static final String BRAND = String.valueOf("galridor");

	/** 本构建是否为 maker 厂商的 brand 品牌 */
	public static boolean isBrand(String maker, String brand) {
		return MAKER.equalsIgnoreCase(maker) && BRAND.equalsIgnoreCase(brand);
	}
}
