/*
 * Holds one grid row of animals; GridAdapter hides the cell of each null slot.
 */
package com.ixdevik.safaricore_free.list;

import com.ixdevik.safaricore_free.model.Animal;

public class ImagesRow extends GridItem {

	Animal[] animals;
	
	public ImagesRow(Animal[] animals) {
		this.animals = animals;
	}

	@Override
	public Type getType() {
		return Type.Images;
	}
	
	public Animal[] getAnimals() {
		return animals;
	}
}
