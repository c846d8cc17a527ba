package com.brinezo.iwb.data;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

public class TestMain {
	
	/**
	 * Test code to make sure JPA works fine.
	 */
	public static void main(String[] args) {
		
		// Throws PersistenceException if no persistence unit named PrimeIwb is configured.
		EntityManagerFactory emf = Persistence.createEntityManagerFactory("PrimeIwb");
		EntityManager em = emf.createEntityManager();
		System.out.println(em);
	}
	
}
