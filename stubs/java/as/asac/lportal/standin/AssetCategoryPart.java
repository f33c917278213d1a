/*
 * Stand-in for Liferay Portal: not Liferay's code. Asset categories (table "categories" of the
 * data file) through AssetCategoryService and AssetCategoryLocalService, and their properties
 * (table "categoryProperties", kept in memory) through AssetCategoryPropertyLocalService
 * (AssetCategoryPropertyLocalServiceUtil for the JSPs); the categories' model resource permission,
 * the kernel's ModelResourcePermissionFactory over the permission checker.
 */
package as.asac.lportal.standin;

import com.liferay.asset.category.property.exception.NoSuchCategoryPropertyException;
import com.liferay.asset.category.property.model.AssetCategoryProperty;
import com.liferay.asset.category.property.service.AssetCategoryPropertyLocalService;
import com.liferay.asset.category.property.service.AssetCategoryPropertyLocalServiceUtil;
import com.liferay.asset.kernel.model.AssetCategory;
import com.liferay.asset.kernel.service.AssetCategoryLocalService;
import com.liferay.asset.kernel.service.AssetCategoryService;
import com.liferay.portal.kernel.security.permission.resource.ModelResourcePermission;
import com.liferay.portal.kernel.security.permission.resource.ModelResourcePermissionFactory;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class AssetCategoryPart implements Part {

	public static final String CATEGORIES = "categories";

	public static final String PROPERTIES = "categoryProperties";

	@Override
	public void start(StandIn standIn) {
		PortalData data = standIn.getData();

		var categories = new Object() {

			public AssetCategory fetchCategory(long categoryId) {
				return Models.of(AssetCategory.class, data.find(CATEGORIES, "categoryId", categoryId));
			}

		};

		// Unlike Liferay's service, this does not look up the user or validate the key and value
		// before adding the row, and the row keeps no company id or user name.
		standIn.register(AssetCategoryLocalService.class, Stub.of(AssetCategoryLocalService.class, categories));
		standIn.register(AssetCategoryService.class, Stub.of(AssetCategoryService.class, categories));
		standIn.register(
			ModelResourcePermission.class,
			ModelResourcePermissionFactory.create(
				AssetCategory.class, AssetCategory::getCategoryId, categories::fetchCategory, null,
				(modelResourcePermission, consumer) -> {
				}),
			"model.class.name", AssetCategory.class.getName());

		AssetCategoryPropertyLocalService assetCategoryPropertyLocalService = Stub.of(
			AssetCategoryPropertyLocalService.class,
			new Object() {

				public AssetCategoryProperty addCategoryProperty(long userId, long categoryId, String key, String value) {
					Map<String, Object> row = new LinkedHashMap<>();

					row.put("categoryPropertyId", data.nextId());
					row.put("userId", userId);
					row.put("createDate", new Date());
					row.put("categoryId", categoryId);
					row.put("key", key);
					row.put("value", value);

					synchronized (data) {
						data.table(PROPERTIES).add(row);
					}

					return Models.of(AssetCategoryProperty.class, row);
				}

				public AssetCategoryProperty deleteAssetCategoryProperty(long categoryPropertyId)
					throws NoSuchCategoryPropertyException {

					Map<String, Object> row = _row(categoryPropertyId);

					synchronized (data) {
						data.table(PROPERTIES).remove(row);
					}

					return Models.of(AssetCategoryProperty.class, row);
				}

				public AssetCategoryProperty fetchCategoryProperty(long categoryId, String key) {
					synchronized (data) {
						for (Map<String, Object> row : data.table(PROPERTIES)) {
							if (String.valueOf(categoryId).equals(String.valueOf(row.get("categoryId"))) &&
								Objects.equals(key, row.get("key"))) {

								return Models.of(AssetCategoryProperty.class, row);
							}
						}
					}

					return null;
				}

				// The new key and value go in without the validation that Liferay's service
				// applies.
				public AssetCategoryProperty updateCategoryProperty(long categoryPropertyId, String key, String value)
					throws NoSuchCategoryPropertyException {

					Map<String, Object> row = _row(categoryPropertyId);

					row.put("modifiedDate", new Date());
					row.put("key", key);
					row.put("value", value);

					return Models.of(AssetCategoryProperty.class, row);
				}

				private Map<String, Object> _row(long categoryPropertyId) throws NoSuchCategoryPropertyException {
					Map<String, Object> row = data.find(PROPERTIES, "categoryPropertyId", categoryPropertyId);

					if (row == null) {
						throw new NoSuchCategoryPropertyException("No category property " + categoryPropertyId);
					}

					return row;
				}

			});

		AssetCategoryPropertyLocalServiceUtil.setService(assetCategoryPropertyLocalService);
		standIn.register(AssetCategoryPropertyLocalService.class, assetCategoryPropertyLocalService);
	}

}
