/*
 * Stand-in for the reader's foundation SDK (not served here): an unpacked release. Its products
 * are the folders in it that hold a material.xml, the release folder first if it holds one; a
 * release without any throws.
 */
package com.evdarix.foundation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Release {
    private final Manifest manifest;

    public Release(FoundationContext context, String path) throws IOException {
        File folder = new File(path);
        List<Product> products = new ArrayList<>();
        if (new File(folder, "material.xml").isFile()) {
            products.add(new Product(folder));
        }
        File[] children = folder.listFiles();
        if (children != null) {
            Arrays.sort(children);
            for (File child : children) {
                if (new File(child, "material.xml").isFile()) {
                    products.add(new Product(child));
                }
            }
        }
        if (products.isEmpty()) {
            throw new IOException("No product in release " + path);
        }
        manifest = new Manifest(products.toArray(new Product[0]));
    }

    public Manifest getManifest() {
        return manifest;
    }

    public static class Manifest {
        private final Product[] products;

        Manifest(Product[] products) {
            this.products = products;
        }

        public Product[] getProducts() {
            return products;
        }
    }
}
