package com.caldanor.jujutsukaisenzone.client.renderer.skyblock;

import com.noodlegamer76.shadered.client.util.skyblock.SkyblockBatchData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

/**
 * Singleton manager for batching JJKZ skyblocks by texture folder.
 * Singleton que gerencia o batching de JJKZ skyblocks por pasta de textura.
 */
public final class JJKZSkyblockBatchManager {

	/**
	 * Created eagerly, so every caller shares one map.
	 */
	private static final JJKZSkyblockBatchManager INSTANCE = new JJKZSkyblockBatchManager();

	/**
	 * A concurrent map lets block entity renderers add entries while the pass iterates.
	 */
	private final Map<ResourceLocation, SkyblockBatchData> batchDataMap = new ConcurrentHashMap<>();


	private JJKZSkyblockBatchManager() {

	}


	/**
	 * Retorna a instância singleton deste gerenciador.
	 * @return A instância do JJKZSkyblockBatchManager
	 */
	public static JJKZSkyblockBatchManager getInstance() {
		return INSTANCE;
	}


	/**
	 * Obtém ou cria a estrutura de dados de batch para uma pasta de textura específica.
	 *
	 * @param textureFolder O ResourceLocation da pasta de textura
	 * @return A estrutura de batch correspondente
	 */
	public SkyblockBatchData getOrCreateBatchData(final ResourceLocation textureFolder) {
		// Keyed by texture folder; the first request for a folder creates its batch.
		return batchDataMap.computeIfAbsent(textureFolder, k -> new SkyblockBatchData());
	}


	/**
	 * Retorna todos os dados de batch atualmente acumulados.
	 *
	 * @return Mapa de pasta de textura para estruturas de batch
	 */
	public Map<ResourceLocation, SkyblockBatchData> getAllBatchData() {
		// Hands out the live map rather than a copy, so callers see later additions.
		return batchDataMap;
	}


	/**
	 * Limpa todos os dados de batch acumulados para o próximo frame.
	 */
	public void clearAll() {
		// Empties each batch but keeps the map keys, so the batch objects are reused the next
		// frame.
		for (final SkyblockBatchData data : batchDataMap.values()) {
			data.clear();
		}
	}
}
